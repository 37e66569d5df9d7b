package com.dornemex.videovk.util.storage;

import android.content.Context;

/**
 * Storage of the app's video data; the app only creates it so far.
 */
public class VideoStorage {
    public final Context context;

    /**
     * Keeps the context and holds no other state.
     */
    public VideoStorage(Context context) {
        this.context = context;
    }
}
