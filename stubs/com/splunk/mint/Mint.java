package com.splunk.mint;

import android.util.Log;

/** Stand-in for the crash-log service: events go to Android's log. */
public class Mint {
    public static void logEvent(String event) {
        Log.i("Mint", event);
    }
}
