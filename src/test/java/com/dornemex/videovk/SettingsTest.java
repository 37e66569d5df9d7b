/*
 * Tests the folder chooser in settings and the download that saves into the chosen folder. Before
 * each test a tree is made under SettingsFragment.defaultPath: a visible Movies/Clips folder, a
 * hidden folder and a plain file. The test walks the dialog by name, and the saved preference and
 * the settings row then show Movies. A 360p download of row 2 must land there with the same bytes
 * the stream address serves.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import app.download.DownloadManager;

import c.e.a.g1.fragment.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import ui.video.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private File root;

    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.grantStorage();
        root = new File(SettingsFragment.defaultPath);
        // mkdirs returns false when the folders already exist, so the isDirectory check accepts a
        // tree left from an earlier run.
        assertTrue(new File(root, "Movies/Clips").mkdirs() || new File(root, "Movies/Clips").isDirectory());
        new File(root, ".hidden").mkdirs();
        new File(root, "note.txt").createNewFile();
    }

    /**
     * names is the same list the dialog shows and it is changed in place after each tap, so
     * indexOf always reads the current rows.
     */
    private static void tap(ListView list, List<String> names, String name) {
        list.performItemClick(null, names.indexOf(name), 0);
    }

    @Test
    public void folderDialogBrowsesSavesAndDownloadsLandThere() throws Exception {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.openDrawerItem(activity, R.id.nav_settings);
        ListView settings = activity.findViewById(R.id.setingsListView);
        settings.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = dialog.findViewById(R.id.directoryListView);
        List<String> names = ApplicationActivity.settingsFragment.displayNames;
        // At first the dialog shows only one entry, the SD Card root.
        assertEquals(List.of("SD Card"), names);

        tap(folders, names, "SD Card");
        assertTrue(names.contains("Movies"));
        assertFalse(names.contains(".hidden"));
        assertFalse(names.contains("note.txt"));
        // At the root the hidden folder, the plain file and a ".." entry are all left out.
        assertFalse(names.contains(".."));
        tap(folders, names, "Movies");
        // Inside Movies, ".." comes first and then the subfolder Clips.
        assertEquals(List.of("..", "Clips"), names);
        tap(folders, names, "..");
        assertFalse(names.contains(".."));
        tap(folders, names, "Movies");
        // The positive button saves the folder now being shown, so the saved path is Movies, not
        // Clips.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        String movies = new File(root, "Movies").getPath();
        // The chosen folder is stored under the preference key path_audio_download.
        assertEquals(movies, ApplicationActivity.preferences.getString("path_audio_download", ""));
        assertEquals(movies, ((TextView) settings.getChildAt(0).findViewById(R.id.secondTextView)).getText().toString());

        AppTestSupport.openDrawerItem(activity, R.id.nav_my_video);
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        // Row 2 is City lights; its download menu opens a quality dialog.
        AppTestSupport.rowMenu(activity.findViewById(R.id.my_recycler_view), 2, R.id.download);
        // The wait must skip the folder dialog, which is still the latest until the quality dialog
        // with its 360p button appears.
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quality_btn_360p) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quality_btn_360p).performClick();
        File file = new File(movies, "City lights.mp4");
        // The file is named after the video title plus .mp4; waiting also for downloading to be
        // false ensures the file is complete.
        AppTestSupport.waitFor(() -> file.exists() && !DownloadManager.downloading);
        try (InputStream input = new URL("https://vkvd.userapi.com/1_103.360.mp4").openStream()) {
            // The saved bytes must equal what the 360p address returns when it is read directly.
            assertArrayEquals(input.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }
}
