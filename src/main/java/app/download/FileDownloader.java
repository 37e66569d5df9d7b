/*
 * Downloads a URL over HTTPS into a local file or into a document-tree location, on a background
 * thread started by startDownload, while a DownloadNotifier thread polls the shared
 * downloadedBytes and totalBytes fields to show progress. Queue state lives in DownloadManager's
 * static lists: an entry in downloadList, matched by its "uuid", acts as the run signal, and
 * removing it makes both the copy loop and the notifier stop. removeFailedDownload and
 * removeDownload clear that state and record finished names in the Downloads preferences. The
 * constructor must run before startDownload, because it sets the handler, the path and the static
 * preferences that startDownload reads.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.StructStatVfs;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import c.e.a.g1.fragment.DownloadsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
 * FileDownloader.java
 *
 * This class using for download audio/video to the file
 * Support downloading to the external device
 * */

public class FileDownloader extends Thread {

    /**
     * Reassigned for each download and used only on the worker thread that startDownload creates.
     */
    public InputStream input;

    public OutputStream output;

    /**
     * Set by the file-creation step; while true, the copy step is skipped.
     */
    public boolean failed;

    /**
     * totalBytes holds the Content-Length and downloadedBytes the running sum of reads. The
     * notifier thread reads both and treats the download as complete once they are equal.
     * bytesRead holds the count from the latest read.
     */
    public int totalBytes, bytesRead, downloadedBytes;

    /**
     * Holds a directory path for local storage, or a tree URI string when the external SD card
     * option is on.
     */
    public String path;

    /**
     * Static, so every instance shares the pair that the most recent constructor call loaded.
     */
    public static SharedPreferences preferences, downloadsPreferences;

    /**
     * Bound to the main looper, so Toasts posted through it run on the UI thread.
     */
    public Handler handler;

    /**
     * The file is written on a new thread. Each exit path interrupts that thread to leave the
     * loop, so only one attempt is made. A failed download leaves the queue unsaved.
     */
    public void startDownload(URL url, String name, String platform, String uuid) {
        // The storage choice is read once, before the thread starts, so a change made during a
        // download does not affect it.
        boolean isExtSdCard = preferences.getBoolean("is_ext_sd_card", false);
        new Thread(() -> {
            // Captured so that the lambdas posted to the main handler interrupt this worker and
            // not the UI thread.
            Thread downloadThread = Thread.currentThread();
            // The body runs only once, because every branch ends in an interrupt.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.136 YaBrowser/20.2.1.248 Yowser/2.5 Yptp/1.46 Safari/537.36");
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(50000);
                    File file = null;
                    // getContentLength returns -1 when the length is unknown, so an unknown length
                    // counts as not found, as does any body of 1000 bytes or less; for example, a
                    // 512-byte reply shows the file_not_found toast.
                    if (connection.getContentLength() > 1000) {
                        // The int length is compared with the long free-space value; when
                        // getAvailableSpace fails and returns 0, every download takes the
                        // free_space branch.
                        if (connection.getContentLength() < getAvailableSpace(isExtSdCard)) {
                            input = new BufferedInputStream(connection.getInputStream());
                            DocumentFile destinationDocument = null;
                            try {
                                if (isExtSdCard) {
                                    // Creates a new document with MIME type video/mp4 under the
                                    // tree URI held in path.
                                    destinationDocument = DocumentFile.fromTreeUri(ApplicationActivity.context, Uri.parse(path)).createFile("video/mp4", name);
                                    failed = false;
                                } else {
                                    file = new File(path, name);
                                    file.createNewFile();
                                    failed = false;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                failed = true;
                                removeFailedDownload(name, uuid);
                                DownloadManager.downloading = false;
                                Thread.currentThread().interrupt();
                            }
                            if (!failed) {
                                if (isExtSdCard) {
                                    startNotifier(name, uuid);
                                    byte[] data = new byte[1024];
                                    // Set before the copy begins, so the notifier's first tick
                                    // after one second compares against the real total.
                                    totalBytes = connection.getContentLength();
                                    output = ApplicationActivity.activity.getContentResolver().openOutputStream(destinationDocument.getUri());
                                    // A read of 0 or -1 ends the copy. A stop flag set to true in
                                    // the matching queue entry interrupts the thread, and the copy
                                    // ends then, or once the entry leaves the queue.
                                    while ((bytesRead = input.read(data)) > 0) {
                                        output.write(data, 0, bytesRead);
                                        downloadedBytes += bytesRead;
                                        for (Map<String, Object> download : DownloadManager.downloadList) {
                                            if (download.get("uuid").equals(uuid)) {
                                                if (download.containsKey("stop")) {
                                                    if ((boolean) download.get("stop")) {
                                                        Thread.currentThread().interrupt();
                                                    }
                                                }
                                            }
                                        }
                                        // On a stop or a removal the loop breaks without deleting
                                        // the partly written document.
                                        if (Thread.currentThread().isInterrupted() || isNotQueued(uuid)) break;
                                    }
                                    output.flush();
                                    output.close();
                                    input.close();
                                    if (platform.equals("Coub")) {
                                        onCoubDownloaded();
                                    }
                                } else {
                                    startNotifier(name, uuid);
                                    byte[] data = new byte[1024];
                                    totalBytes = connection.getContentLength();
                                    output = new FileOutputStream(file);
                                    // Unlike the tree-URI loop, this one checks only whether the
                                    // entry is still queued, not its stop flag.
                                    while ((bytesRead = input.read(data)) > 0) {
                                        output.write(data, 0, bytesRead);
                                        downloadedBytes += bytesRead;
                                        // Removing the entry mid-copy closes both streams, deletes
                                        // the partial file and ends the worker.
                                        if (isNotQueued(uuid)) {
                                            output.flush();
                                            output.close();
                                            input.close();
                                            file.delete();
                                            Log.i("App", "Download: " + name + " has stopped!");
                                            Log.i("App", "File has deleted!");
                                            Thread.currentThread().interrupt();
                                            break;
                                        }
                                    }
                                    output.flush();
                                    output.close();
                                    input.close();
                                    if (platform.equals("Coub")) {
                                        // Coub files saved locally get their first two bytes
                                        // zeroed after the copy.
                                        clearFileHeader(file);
                                    }
                                }
                            }
                        } else {
                            removeFailedDownload(name, uuid);
                            // Runs on the main looper, so the interrupt there names the download
                            // thread; this thread also ends at the interrupt that follows.
                            handler.post(() -> {
                                Toast.makeText(ApplicationActivity.context, ApplicationActivity.context.getResources().getString(R.string.free_space), Toast.LENGTH_SHORT).show();
                                DownloadManager.downloading = false;
                                downloadThread.interrupt();
                            });
                        }
                    } else {
                        removeFailedDownload(name, uuid);
                        handler.post(() -> {
                            Toast.makeText(ApplicationActivity.context, ApplicationActivity.context.getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                            DownloadManager.downloading = false;
                            downloadThread.interrupt();
                        });
                    }
                    // Reached after every branch, so the outer loop exits even when a handler post
                    // is still pending.
                    Thread.currentThread().interrupt();

                } catch (Exception e) {
                    // Any exception, including a failed connection or read, drops the entry from
                    // the lists and frees the download slot.
                    e.printStackTrace();
                    removeFailedDownload(name, uuid);
                    DownloadManager.downloading = false;
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }

    /**
     * The notifier runs on its own thread and uses that thread's id as the notification id.
     */
    public void startNotifier(String name, String uuid) {
        new Thread(new DownloadNotifier(this, name, uuid)).start();
    }

    /**
     * Linear scan of downloadList by uuid; an empty list gives true, so a cleared queue reads as
     * stopped.
     */
    public boolean isNotQueued(String uuid) {
        for (Map<String, Object> download : DownloadManager.downloadList) {
            if (download.get("uuid").equals(uuid)) return false;
        }
        return true;
    }

    /**
     * On the SD card, free space comes from statvfs on the tree URI's descriptor as f_bavail times
     * f_bsize, for example 1000 blocks of 4096 bytes giving 4,096,000. Any error leaves the result
     * at 0. The local branch uses File.getFreeSpace, which returns 0 for a path that names no
     * partition.
     */
    public final long getAvailableSpace(boolean isExtSdCard) {
        long bytesAvailable = 0L;
        if (isExtSdCard) {
            try {
                ParcelFileDescriptor parcelFileDescriptor = ApplicationActivity.activity.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
                StructStatVfs vfs = Os.fstatvfs(parcelFileDescriptor.getFileDescriptor());
                parcelFileDescriptor.close();
                if (vfs != null) bytesAvailable = vfs.f_bavail * vfs.f_bsize;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bytesAvailable = new File(path).getFreeSpace();
        }
        return bytesAvailable;
    }

    /**
     * Reads the whole file into an array sized by available(), sets bytes 0 and 1 to zero, and
     * writes the array back to the same path. Errors are printed and the file may be left as it
     * was.
     */
    public final void clearFileHeader(File file) {
        try {
            InputStream input = new FileInputStream(file);
            byte[] data = new byte[input.available()];
            input.read(data);
            ByteArrayOutputStream outputArray = new ByteArrayOutputStream();
            outputArray.write(data);
            outputArray.close();
            input.close();
            data[0] = 0;
            data[1] = 0;
            // Opening a FileOutputStream on the same path truncates the file, so the array fully
            // replaces its contents.
            File copy = new File(file.getPath());
            copy.createNewFile();
            FileOutputStream output = new FileOutputStream(copy);
            output.write(data);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed download leaves the queue without being saved as finished, so its notifier removes
     * its notification and the worker can end.
     */
    public void removeFailedDownload(String name, String uuid) {
        // Dropping the uuid from savedDownloads first means the removeDownload call that follows
        // finds no saved match and writes nothing to preferences.
        DownloadManager.savedDownloads.removeIf(download -> uuid.equals(download.get("uuid")));
        removeDownload(name, uuid);
    }

    /**
     * Every queue entry with this uuid is removed, and the download leaves the running list. If the
     * uuid is also in savedDownloads, the name is stored as both key and value in the Downloads
     * preferences.
     */
    public void removeDownload(String name, String uuid) {
        for (int i = 0; i < DownloadManager.downloadList.size(); i++) {
            if (DownloadManager.downloadList.get(i).get("uuid").equals(uuid)) {
                DownloadManager.downloadList.remove(i);
            }
        }
        DownloadManager.activeDownloads.removeIf(download -> uuid.equals(download.get("uuid")));
        // The name is stored only when the uuid is still in savedDownloads, which is how completed
        // downloads reach the Downloads preferences.
        if (!DownloadManager.savedDownloads.isEmpty()) {
            for (int i = 0; i < DownloadManager.savedDownloads.size(); i++) {
                if (DownloadManager.savedDownloads.get(i).get("uuid").equals(uuid)) {
                    Log.i("App", "Save download list");
                    SharedPreferences.Editor editor = downloadsPreferences.edit();
                    editor.putString(name, name);
                    editor.apply();
                }
            }
        }
    }

    /**
     * position indexes DownloadsFragment.downloadItems, and an out-of-range value throws. The
     * iterator's remove lets matching entries leave downloadList during the scan without a
     * ConcurrentModificationException.
     */
    public static void removeDownloadAt(int position) {
        Iterator<Map<String, Object>> iterator = DownloadManager.downloadList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> download = iterator.next();
            if (download.get("uuid").equals(DownloadsFragment.downloadItems.get(position).get("uuid"))) {
                iterator.remove();
            }
        }
        // A stopped download is not saved as finished.
        DownloadManager.savedDownloads.removeIf(download -> DownloadsFragment.downloadItems.get(position).get("uuid").equals(download.get("uuid")));
    }

    /**
     * Returns true for any input; the hostname verifiers call it and discard the result.
     */
    public static boolean acceptHostname(String hostName, SSLSession sslSession) {
        return true;
    }

    public final void onCoubDownloaded() {

    }

    /**
     * path is always null on a fresh instance, so it is loaded from the Preferences store each
     * time, falling back to the external storage directory when the stored value is empty or
     * unset.
     */
    public FileDownloader() {
        handler = new Handler(Looper.getMainLooper());
        if (path == null) {
            preferences = ApplicationActivity.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            path = preferences.getString("path_audio_download", "");
            if (path.length() == 0) {
                path = Environment.getExternalStorageDirectory().getPath();
            }
        }
        // Loaded on every construction; removeDownload writes completed names here.
        downloadsPreferences = ApplicationActivity.context.getSharedPreferences("Downloads", Context.MODE_PRIVATE);
    }
}
