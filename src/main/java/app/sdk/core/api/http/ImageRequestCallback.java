/*
 * Relays an ImageRequest's outcome from the worker thread to its ResultListener by posting to a
 * Handler on the main looper, so the listener may touch views; the request is passed back as the
 * operation.
 */
package app.sdk.core.api.http;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.sdk.core.api.ApiError;

/**
 * Hands an image request's result to its listener on the main thread.
 */
public class ImageRequestCallback {
    private final ImageRequest request;
    private final ImageRequest.ResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageRequestCallback(ImageRequest request, ImageRequest.ResultListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void onComplete(Bitmap bitmap) {
        mainHandler.post(() -> listener.onComplete(request, bitmap));
    }

    public void onError(ApiError error) {
        mainHandler.post(() -> listener.onError(request, error));
    }
}
