package com.dornemex.videovk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

import ui.video.VideoFragment;

/**
 * Starts the app under Robolectric against the stand-in VK server, signed in, as a device would:
 * prints the titles of the My videos screen and saves a screenshot of it to target/screenshot.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        // Waits until My videos has its list.
        AppTestSupport.waitFor(() -> !VideoFragment.videoList.isEmpty());
        // Previews load on worker threads, so the sleep gives them time, and idle() then runs what
        // they posted.
        Thread.sleep(1000);
        AppTestSupport.idle();
        for (Map<String, String> video : VideoFragment.videoList) {
            System.out.println("My videos: " + video.get("title") + " (" + video.get("duration") + ")");
        }
        View window = activity.getWindow().getDecorView();
        // The decor view's size comes from the w360dp-h640dp qualifiers. NATIVE graphics gives
        // real pixels to draw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream output = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
