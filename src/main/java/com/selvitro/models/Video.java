package com.selvitro.models;

import java.io.Serializable;

/** A video of a list: its title and the path of its file. */
public class Video implements Serializable {
    private final String mTitle;
    /**
     * The path; HistoryUtility treats two videos with equal paths as one.
     */
    private final String mData;

    public Video(String title, String data) {
        mTitle = title;
        mData = data;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getData() {
        return mData;
    }
}
