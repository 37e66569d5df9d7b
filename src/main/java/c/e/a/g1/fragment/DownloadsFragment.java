/*
 * Shows a list of downloads built from two sources: each key stored in the "Downloads" preferences
 * becomes a completed row, and each map in DownloadManager.activeDownloads becomes an active row
 * carrying its url and uuid. The rows live in a static list shared with the adapter. Each view
 * creation starts a RefreshThread, which posts adapter refreshes through the static handler. The
 * toolbar's clear item wipes both the stored entries and the displayed rows.
 */
package c.e.a.g1.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.download.DownloadManager;
import app.video.core.ui.adapter.DownloadsAdapter;

import com.dornemex.videovk.ApplicationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadsFragment extends Fragment {
    public static ListView downloadsListView;
    public static SimpleAdapter adapter;
    /**
     * Created when the class loads, so it posts to the looper of the thread that loaded it;
     * RefreshThread uses it to run adapter updates on that thread.
     */
    public static Handler handler = new Handler();
    /**
     * Backing list handed to the adapter; every row maps "downloadsTextView" to its label and
     * "status" to "complete" or "active".
     */
    public static ArrayList<Map<String, Object>> downloadItems = new ArrayList<>();
    public static Map<String, Object> downloadItem = new HashMap<>();
    public static Map<String, ?> savedDownloads;
    public static AppCompatActivity activity;
    public Context context;
    public SharedPreferences preferences;
    /**
     * fromKeys and toViews pair by index, so the "downloadsTextView" value fills the view with
     * that id.
     */
    public String[] fromKeys = {"downloadsTextView"};
    public final int[] toViews = {com.dornemex.videovk.R.id.downloadsTextView};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(com.dornemex.videovk.R.layout.downloads_layout, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);

        downloadsListView = view.findViewById(com.dornemex.videovk.R.id.downloadsListView);
        adapter = new DownloadsAdapter(context, downloadItems, com.dornemex.videovk.R.layout.downloads_layout_item, fromKeys, toViews);
        downloadsListView.setAdapter(adapter);
        preferences = ApplicationActivity.context.getSharedPreferences("Downloads", Context.MODE_PRIVATE);
        savedDownloads = preferences.getAll();
        // The list is static and outlives earlier views, so it is emptied before refilling;
        // without this, every re-creation would append the same rows again.
        downloadItems.clear();

        // Only the keys are used; the stored values are ignored.
        for (Map.Entry<String, ?> entry : savedDownloads.entrySet()) {
            downloadItem = new HashMap<>();
            downloadItem.put("downloadsTextView", "" + entry.getKey());
            downloadItem.put("status","complete");
            downloadItems.add(downloadItem);
        }

        for (Map<String,Object> item:DownloadManager.activeDownloads) {
            downloadItem = new HashMap<>();
            // The "" + prefix stores a missing name as the text "null" rather than as null.
            downloadItem.put("downloadsTextView", "" + item.get("name"));
            downloadItem.put("url",item.get("url"));
            downloadItem.put("uuid",item.get("uuid"));
            downloadItem.put("status","active");
            downloadItems.add(downloadItem);
        }
        adapter.notifyDataSetChanged();

        // RefreshThread does not keep the fragment passed here; it works through the static
        // handler and adapter.
        Thread thread = new Thread(new RefreshThread(DownloadsFragment.this));
        thread.start();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == com.dornemex.videovk.R.id.clear_downloads){
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
            // Active rows vanish from the display too, but DownloadManager.activeDownloads itself
            // is not touched.
            downloadItems.clear();
            adapter.notifyDataSetChanged();
        }
        // Returning false leaves the item unconsumed, so other handlers may still see it.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.dornemex.videovk.R.menu.downloads_toolbar, menu);
    }
}
