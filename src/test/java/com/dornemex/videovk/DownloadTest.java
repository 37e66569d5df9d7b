/*
 * Robolectric tests of downloading: one video from a row menu at a chosen quality, several ticked
 * rows at a preferred quality, deleting a running download, a download whose host refuses the
 * connection, file naming and quality choice, and the rating prompt counted on successful
 * downloads. Downloaded files are compared byte for byte with what the server returns for the same
 * URL, and the "Downloads" preferences file is the record of finished downloads, keyed by file
 * name.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.download.DownloadManager;
import app.download.VideoLoader.VideoAction;
import app.download.util.FileNameUtils;
import app.download.util.FileNameUtils.PreferredQuality;
import app.friends.ui.FriendsFragment;
import app.friends.ui.albums.FriendVideoFragment;

import c.e.a.g1.fragment.DownloadsFragment;
import c.e.a.g1.fragment.FaveVideoFragment;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import ui.video.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The "Downloads" preferences, holding one key per finished file name; fetched again before
     * each test.
     */
    private SharedPreferences finished;

    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
        // Downloads write to external storage, so the permissions are granted before each test.
        AppTestSupport.grantStorage();
        finished = RuntimeEnvironment.getApplication().getSharedPreferences("Downloads", Context.MODE_PRIVATE);
    }

    /**
     * Reads the server's bytes for a URL directly, as the expected content of a downloaded file.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream input = new URL(url).openStream()) {
            return input.readAllBytes();
        }
    }

    /**
     * The tests expect downloads at the root of external storage under their built file name.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Waits until the latest dialog has the size view for a quality and its text ends in " MB)",
     * so the sizes are filled in before a quality is clicked; until then the view may be missing
     * or hold other text.
     */
    private static AlertDialog qualityDialog(int sizeViewId) {
        AppTestSupport.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.findViewById(sizeViewId) != null
                    && ((TextView) dialog.findViewById(sizeViewId)).getText().toString().endsWith(" MB)");
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rowMenuDownloadWritesTheServersFileAndListsItFinished() throws Exception {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        // Interstitial shows are counted from here, so the download must add exactly one.
        int adShows = InterstitialAd.shows;
        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 0, R.id.download);
        AlertDialog dialog = qualityDialog(R.id.tv_720p);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.quality_btn_240p).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.quality_btn_1080p).getVisibility());
        dialog.findViewById(R.id.quality_btn_720p).performClick();

        // Finished means the file name is recorded in "Downloads" and the manager's downloading
        // flag has dropped.
        AppTestSupport.waitFor(() -> finished.contains("Sea at sunrise.mp4") && !DownloadManager.downloading);
        // The 720 button was clicked, so the file must match the server's 720 file for this video.
        assertArrayEquals(fetch("https://vkvd.userapi.com/1_101.720.mp4"), Files.readAllBytes(downloaded("Sea at sunrise.mp4").toPath()));
        assertTrue(DownloadManager.activeDownloads.isEmpty());
        assertEquals(adShows + 1, InterstitialAd.shows);
        // With the queue empty the worker ends, so the download is counted once (the first count saves 0).
        AppTestSupport.waitFor(() -> ApplicationActivity.preferences.contains("count_success_download"));
        // A further 1.5 seconds of looping gives any second count time to be saved before the
        // value is checked.
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, ApplicationActivity.preferences.getInt("count_success_download", -1));
        AppTestSupport.openDrawerItem(activity, R.id.nav_downloads);
        assertEquals("Sea at sunrise.mp4", DownloadsFragment.downloadItems.get(0).get("downloadsTextView"));
        assertEquals("complete", DownloadsFragment.downloadItems.get(0).get("status"));
    }

    @Test
    public void selectionDownloadsEachTickedRowAtThePreferredQuality() throws Exception {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        // Selection mode is entered through the same menu item the toolbar uses, then rows 0 and 1
        // are ticked by their check boxes.
        activity.onOptionsItemSelected(ApplicationActivity.selectMenuItem);
        AppTestSupport.idle();
        ListView list = activity.findViewById(R.id.my_recycler_view);
        // getChildAt counts laid-out rows, so this relies on the list showing its first rows from
        // the top.
        list.getChildAt(0).findViewById(R.id.selection_video_checkbox).performClick();
        list.getChildAt(1).findViewById(R.id.selection_video_checkbox).performClick();
        activity.onOptionsItemSelected(ApplicationActivity.downloadMenuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Medium is applied per video, so the two files can come from different renditions, as the
        // expected URLs below show.
        dialog.findViewById(R.id.rb_medium_quality).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppTestSupport.waitFor(() -> finished.contains("Sea at sunrise.mp4") && finished.contains("Mountain road.mp4")
                && !DownloadManager.downloading);
        assertArrayEquals(fetch("https://vkvd.userapi.com/1_101.480.mp4"), Files.readAllBytes(downloaded("Sea at sunrise.mp4").toPath()));
        assertArrayEquals(fetch("https://vkvd.userapi.com/1_102.360.mp4"), Files.readAllBytes(downloaded("Mountain road.mp4").toPath()));
    }

    @Test
    public void deletingARunningDownloadStopsItAndLeavesNoFile() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.openDrawerItem(activity, R.id.nav_friends);
        AppTestSupport.waitFor(() -> FriendsFragment.friendsData.size() == 2);
        // Clicking position 1 opens the second friend's videos, a list of one entry.
        FriendsFragment.friendsListView.performItemClick(null, 1, 1);
        AppTestSupport.waitFor(() -> FriendVideoFragment.videoList.size() == 1);
        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 0, R.id.download);
        qualityDialog(R.id.tv_480p).findViewById(R.id.quality_btn_480p).performClick();
        File file = downloaded("Boris at the lake.mp4");
        // Waits until the file exists while the download is still active, so the deletion hits a
        // running download.
        AppTestSupport.waitFor(() -> file.exists() && !DownloadManager.activeDownloads.isEmpty());

        AppTestSupport.openDrawerItem(activity, R.id.nav_downloads);
        assertEquals("Boris at the lake.mp4", DownloadsFragment.downloadItems.get(0).get("downloadsTextView"));
        // Only an active row shows its delete button, as DownloadsAdapter decides, so the status
        // must be active before the click.
        assertEquals("active", DownloadsFragment.downloadItems.get(0).get("status"));
        DownloadsFragment.downloadsListView.getChildAt(0).findViewById(R.id.del_btn).performClick();
        // Deleting must remove the partial file, drop it from the active downloads and end the
        // worker.
        AppTestSupport.waitFor(() -> !file.exists() && DownloadManager.activeDownloads.isEmpty() && !DownloadManager.downloading);
        // A stopped download must not be recorded as finished.
        assertFalse(finished.contains("Boris at the lake.mp4"));
    }

    @Test
    public void aDownloadWhoseServerCannotBeReachedLeavesTheQueue() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        // Pointing the 720 URL at port 1 of the same host makes the connection fail without
        // changing the server.
        VideoFragment.videoList.get(0).put("url_720", "https://vkvd.userapi.com:1/1_101.720.mp4");
        // Called directly with the key name, bypassing the quality dialog.
        ApplicationActivity.downloadVideo(0, "url_720");
        AppTestSupport.waitFor(() -> DownloadManager.activeDownloads.isEmpty() && DownloadManager.downloadList.isEmpty()
                && !DownloadManager.downloading);
        AppTestSupport.openDrawerItem(activity, R.id.nav_downloads);
        // A failed download leaves no row at all, not even an unfinished one.
        assertTrue(DownloadsFragment.downloadItems.isEmpty());
    }

    @Test
    public void fileNamesAndTheQualityEachPreferenceChooses() {
        // The dot is dropped and each of / : ? | becomes a space, so ". a/b:c?|d" gives " a b c
        // d", with two spaces from "?|".
        assertEquals(" a b c  d", FileNameUtils.sanitizeFileName(". a/b:c?|d"));
        // Names are cut to 140 characters: 200 x's come back as 140.
        assertEquals(140, FileNameUtils.sanitizeFileName("x".repeat(200)).length());

        // Selecting the Fave section makes row 0 of the favourites list the row that the calls
        // below read by index.
        ApplicationActivity.currentSource = ApplicationActivity.Section.Fave;
        FaveVideoFragment.items.clear();
        Map<String, String> row = new HashMap<>();
        row.put("title", "Up/down");
        row.put("platform", "VK");
        FaveVideoFragment.items.add(row);
        try {
            // The extension comes from the URL path when it has one, .flv here, and is .mp4 when
            // it has none; the slash in the title becomes a space.
            assertEquals("Up down.flv", FileNameUtils.buildFileName(0, new URL("https://vkvd.userapi.com/a.flv")));
            assertEquals("Up down.mp4", FileNameUtils.buildFileName(0, new URL("https://vkvd.userapi.com/a")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Each quality key maps to its own name, so the returned value tells which key was chosen.
        for (String quality : new String[]{"url_240", "url_360", "url_480", "url_720", "url_1080", "medium", "high", "other"}) {
            row.put(quality, quality);
        }
        // With every key present, high gives url_1080, medium url_480, low url_360, and viewing
        // without a preference the highest, url_1080.
        assertEquals("url_1080", ApplicationActivity.selectVideoUrl(0, PreferredQuality.HighQuality, VideoAction.Download));
        assertEquals("url_480", ApplicationActivity.selectVideoUrl(0, PreferredQuality.MediumQuality, VideoAction.Download));
        assertEquals("url_360", ApplicationActivity.selectVideoUrl(0, PreferredQuality.LowQuality, VideoAction.Download));
        assertEquals("url_1080", ApplicationActivity.selectVideoUrl(0, null, VideoAction.View));
        row.remove("url_1080");
        row.remove("url_480");
        row.remove("url_360");
        // Without 1080, 480 and 360, high and medium fall back to the plain high and medium keys,
        // and low to url_240.
        assertEquals("high", ApplicationActivity.selectVideoUrl(0, PreferredQuality.HighQuality, VideoAction.Download));
        assertEquals("medium", ApplicationActivity.selectVideoUrl(0, PreferredQuality.MediumQuality, VideoAction.Download));
        assertEquals("url_240", ApplicationActivity.selectVideoUrl(0, PreferredQuality.LowQuality, VideoAction.Download));
        row.keySet().removeIf(key -> key.startsWith("url_") || key.equals("other"));
        row.put("platform", "Coub");
        // Only high and medium remain and the platform changes, so viewing finds no URL while
        // downloading still takes high.
        assertNull(ApplicationActivity.selectVideoUrl(0, null, VideoAction.View));
        assertEquals("high", ApplicationActivity.selectVideoUrl(0, null, VideoAction.Download));
    }

    @Test
    public void theRateDialogShowsAtEachFifthDownloadUntilAnswered() {
        AppTestSupport.startSignedIn();
        // From 3 the next count makes 4 with no dialog, and the one after makes 5, which brings
        // the rate prompt.
        ApplicationActivity.preferences.edit().putInt("count_success_download", 3).commit();
        new DownloadManager().countSuccessfulDownload();
        AppTestSupport.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        new DownloadManager().countSuccessfulDownload();
        AppTestSupport.idle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like the app? Please rate it.", shadowOf(rate).getMessage());
        assertEquals(5, ApplicationActivity.preferences.getInt("count_success_download", 0));
        // Agreeing stores rate=true, which must stop later prompts.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(ApplicationActivity.preferences.getBoolean("rate", false));

        // 9 becomes 10, again a multiple of five, yet assertSame shows no new dialog because rate
        // is set.
        ApplicationActivity.preferences.edit().putInt("count_success_download", 9).commit();
        new DownloadManager().countSuccessfulDownload();
        AppTestSupport.idle();
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }
}
