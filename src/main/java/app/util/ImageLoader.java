package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from its URL off the main thread and shows it in an ImageView on the main
 * thread. Pictures asked for with cache=true (avatars, album covers) are kept in memory.
 */
public class ImageLoader {
    /**
     * At most two downloads run at once, and further ones wait in order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread, so it needs no lock. Nothing removes entries, so every
     * cached bitmap stays held.
     */
    private final Map<String, Bitmap> cache = new HashMap<>();

    public void loadImage(final String url, final ImageView imageView, final boolean cache) {
        // A recycled row may be bound again before its picture arrives; only the latest URL is shown.
        imageView.setTag(url);
        Bitmap cached = this.cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(() -> {
            try (InputStream input = new URL(url).openStream()) {
                // A null result (not an image) is still posted. It clears the view, and a cached
                // null counts as a miss next time.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                mainHandler.post(() -> {
                    if (cache) {
                        this.cache.put(url, bitmap);
                    }
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // A failed load is only logged, and the view keeps what it showed before.
                Log.i("App", "Image not loaded: " + url);
            }
        });
    }
}
