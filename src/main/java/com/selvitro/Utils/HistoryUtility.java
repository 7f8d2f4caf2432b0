/*
 * Records a played video at the head of a JSON array stored as one string in private preferences.
 * Any older entry with the same path is dropped, so each path appears once, newest first.
 */
package com.selvitro.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvitro.models.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The watch history: a JSON array in SharedPreferences, newest first, one entry per path. */
public class HistoryUtility {

    public static void addItem(Context context, Video video) {
        SharedPreferences prefs = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        try {
            JSONArray old = new JSONArray(prefs.getString("videos", "[]"));
            JSONArray history = new JSONArray().put(new JSONObject().put("title", video.getTitle()).put("data", video.getData()));
            // Playing a, then b, then a again gives [a, b]: the new a goes first and the old a is
            // skipped while the rest are copied in order.
            for (int i = 0; i < old.length(); i++)
                if (!old.getJSONObject(i).optString("data").equals(video.getData())) history.put(old.get(i));
            prefs.edit().putString("videos", history.toString()).apply();
        } catch (JSONException e) {
            // A JSON failure surfaces as an unchecked exception, so the history is never written
            // half-built.
            throw new IllegalStateException(e);
        }
    }
}
