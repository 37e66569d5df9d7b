package app.download;

import android.util.Log;

/*
 * DownloadNotifier.java
 *
 * Updates the download notification every second
 * until the download is finished or removed
 * */

public class DownloadNotifier implements Runnable {

    public final String name, uuid;

    public final FileDownloader downloader;

    public DownloadNotifier(FileDownloader downloader, String name, String uuid) {
        this.downloader = downloader;
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * The notification id is the thread id truncated to int, so every notification update and
     * cancel must run on this same thread.
     */
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(1000);
                NotificationUtils.showDownloadProgress((int) Thread.currentThread().getId(), name, downloader.totalBytes, downloader.downloadedBytes, false);
                // A download missing from the queue counts as stopped by the user or failed; its
                // notification is removed instead of being marked finished.
                if (downloader.isNotQueued(uuid)) {
                    downloader.removeDownload(name, uuid);
                    NotificationUtils.notificationManager.cancel((int) Thread.currentThread().getId());
                    Log.i("App", "Notification was canceled!");
                } else {
                    // Polls once per second until the downloaded byte count exactly equals the
                    // total; any other count keeps the loop running.
                    if (downloader.downloadedBytes != downloader.totalBytes) {
                        continue;
                    }
                    downloader.removeDownload(name, uuid);
                    NotificationUtils.showDownloadProgress((int) Thread.currentThread().getId(), name, 0, 0, true);
                }
                // Interrupting itself is how the loop ends after either the cancel branch or the
                // completion branch.
                Thread.currentThread().interrupt();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
