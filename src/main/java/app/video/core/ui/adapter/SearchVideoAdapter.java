package app.video.core.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.download.VideoLoader;

import com.dornemex.videovk.ApplicationActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Search result rows; binding the last row asks for the next page of the same search. VideoLoader
 * clears loading when a page comes and sets it when a page is empty.
 */
public class SearchVideoAdapter extends VideoListAdapter {
    /**
     * Static, so one flag covers every instance.
     */
    public static boolean loading;

    public SearchVideoAdapter(ArrayList<Map<String, String>> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Binding the last row asks once until loading is cleared. An empty list binds no row, so
        // it never asks.
        if (position >= getItemCount() - 1 && !loading) {
            loading = true;
            // The offset moves one page on before the request, e.g. from 0 to pageSize.
            VideoLoader.offset += VideoLoader.pageSize;
            ApplicationActivity.searchVideos(ApplicationActivity.searchQuery, true);
        }
    }
}
