/*
 * Runnable started by DownloadsFragment that drives periodic list refreshes through the fragment's
 * static handler and adapter.
 */
package c.e.a.g1.fragment;

import android.util.Log;

import app.download.DownloadManager;

public class RefreshThread implements Runnable {

    /**
     * The fragment argument is not stored; run works only through DownloadsFragment's static
     * fields.
     */
    public RefreshThread(DownloadsFragment downloadsFragment){}

    // Refreshes the downloads list once a second until no download is active
    public void run() {
        while(!Thread.currentThread().isInterrupted()){
            Log.i("App", "THREAD");
            // Posting moves the adapter call onto the handler's thread. The first post happens
            // before any check, so the list is refreshed at least once even with no active
            // download.
            DownloadsFragment.handler.post(new Runnable() {
                public void run() {
                    DownloadsFragment.adapter.notifyDataSetChanged();
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (DownloadManager.activeDownloads.isEmpty()){
                Thread.currentThread().interrupt();
            }
        }
    }
}
