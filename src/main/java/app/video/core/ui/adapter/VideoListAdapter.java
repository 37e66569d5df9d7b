/*
 * RecyclerView adapter that binds each map in items to a MyVideoHolder row: title, optional view
 * count, duration, a thumbnail through the shared ImageLoader, and a selection box driven by
 * ApplicationActivity's selection mode. items is public and read on every bind, so changes to it
 * show after the adapter is notified.
 */
package app.video.core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.albums.MyVideoAdapter.MyVideoHolder;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Video rows of a list that comes whole in one request (100 at once), so it does not page.
 */
public class VideoListAdapter extends RecyclerView.Adapter {
    public ArrayList<Map<String, String>> items;

    public VideoListAdapter(ArrayList<Map<String, String>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_layout_item, parent, false);
        return new MyVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyVideoHolder videoHolder = (MyVideoHolder) holder;
        videoHolder.titleView.setText(items.get(position).get("title"));
        if (items.get(position).get("views") != null) {
            videoHolder.viewsView.setText(ApplicationActivity.context.getResources().getString(R.string.views)
                    + items.get(position).get("views"));
            videoHolder.viewsView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the views line's space in the layout when a video
            // has no count.
            videoHolder.viewsView.setVisibility(View.INVISIBLE);
        }
        videoHolder.durationView.setText(items.get(position).get("duration"));
        // false keeps thumbnails out of the loader's memory cache; the loader tags the view with
        // the URL, so a late picture for a reused row is not shown.
        ApplicationActivity.imageLoader.loadImage(items.get(position).get("photo"), videoHolder.image, false);
        if (ApplicationActivity.selectionMode) {
            videoHolder.selectionBox.setVisibility(CheckBox.VISIBLE);
            // The tick comes from selectedItems by position, and outside selection mode it is
            // cleared so a reused holder does not keep an old tick.
            videoHolder.selectionBox.setChecked(ApplicationActivity.selectedItems.contains(position));
        } else {
            videoHolder.selectionBox.setVisibility(CheckBox.GONE);
            videoHolder.selectionBox.setChecked(false);
        }
    }
}
