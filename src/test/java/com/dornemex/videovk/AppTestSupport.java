package com.dornemex.videovk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in VK server (stubs/server) once, and starts the app as a signed-in user would.
 */
public final class AppTestSupport {
    public static final String TOKEN = "stub-token-1";
    private static Process server;

    private AppTestSupport() {
    }

    /** Starts the server unless it runs already, and puts its data back as the data file has it. */
    public static synchronized void startServer() throws Exception {
        // synchronized, so tests that start together launch one server.
        if (!listening()) {
            launchServer();
        }
        resetServer();
    }

    private static void launchServer() throws Exception {
        // java runs the server's single source file directly, with the data file and trust store
        // as arguments. Its output goes to target/stub-server.log.
        server = new ProcessBuilder("java", "-cp", System.getProperty("stub.classpath"), "stubs/server/VkStubServer.java",
                "stubs/server/vk-data.json", System.getProperty("javax.net.ssl.trustStore"))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        // Only a server launched here is stopped at exit. One found already running is left alone.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 600 × 100 ms = 60 s. After that it goes on, and resetServer fails if nothing
        // listens.
        for (int i = 0; i < 600 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // Any listener on loopback port 443 counts as the server.
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void resetServer() throws Exception {
        // readAllBytes waits for the whole answer, so the reset is done before the test goes on.
        try (InputStream input = new URL("https://api.vk.com/stub/reset").openStream()) {
            input.readAllBytes();
        }
    }

    /** Grants the storage permissions that downloads and the folder dialog ask for. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Saves a token as the sign-in does, and starts the app from its launcher. */
    public static ApplicationActivity startSignedIn() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes before returning, so the launcher built next finds the token.
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("access_token", TOKEN).putString("user_id", "1").commit();
        // With a saved token the launcher starts ApplicationActivity itself, and that intent is
        // built here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class, next).setup().get();
        idle();
        return activity;
    }

    /** Taps a drawer item. */
    public static void openDrawerItem(ApplicationActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly, so the drawer need not be open.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        idle();
    }

    /** Taps a row's menu button, then the menu's item. */
    public static void rowMenu(ListView list, int position, int itemId) {
        // Only visible rows have child views, so the row is scrolled in first.
        list.setSelection(position);
        idle();
        // Child index is position minus the first visible one, e.g. position 5 with row 3 first is
        // child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.video_popup_menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not really shown, so its click listener is called directly.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 s. The message shows the list size, loading flag and offset.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time: videos=" + ui.video.VideoFragment.videoList.size() + " loadingMore=" + app.ui.albums.MyVideoAdapter.loadingMore + " offset=" + app.download.VideoLoader.offset);
            }
            idle();
            try {
                // Lets network threads progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** Runs what is due on the main looper, and lets a frame pass so that lists lay out their rows. */
    public static void idle() {
        // Runs everything due within the next 20 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
