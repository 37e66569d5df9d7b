/*
 * Downloads an image on whichever thread calls start, rescales it when scale is not 1, and reports
 * through callback, which must be set before start.
 */
package app.sdk.core.api.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.sdk.core.api.ApiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture (the captcha's) and scales it by scale; the callback gets the bitmap or the error.
 */
public class ImageRequest extends Operation {

    public interface ResultListener {
        void onComplete(Operation operation, Object result);

        void onError(Operation operation, ApiError error);
    }

    public final String url;
    public float scale = 1;
    public ImageRequestCallback callback;

    public ImageRequest(String url) {
        this.url = url;
    }

    @Override
    public void start() {
        try (InputStream input = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // decodeStream yields null for data that is not an image; throwing IOException sends
            // that case down the same error path as a failed download.
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            if (scale != 1) {
                // Each side is rounded and kept at least 1 pixel: a 100x40 image at scale 0.01
                // becomes 1x1 instead of getting a zero height.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            callback.onComplete(bitmap);
        } catch (IOException e) {
            callback.onError(new ApiError());
        }
    }
}
