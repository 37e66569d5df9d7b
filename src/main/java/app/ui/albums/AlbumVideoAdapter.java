/*
 * Shows the videos of one album in a RecyclerView, binding title, view count, duration, thumbnail
 * and a selection checkbox for each item. Binding the last item doubles as the scroll trigger: it
 * advances VideoLoader.offset by one page and requests the next page for the album chosen in
 * AlbumsFragment. The static loadingMore flag, ApplicationActivity.allLoaded and the shared offset
 * decide whether that request goes out. Once this adapter sets loadingMore, no further page is
 * requested until it is reset to false.
 */
package app.ui.albums;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.download.VideoLoader;
import app.download.VkApiClient;
import ui.video.AlbumsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class AlbumVideoAdapter extends RecyclerView.Adapter {


    /**
     * Kept by reference, so getItemCount reflects whatever the list holds when the RecyclerView
     * asks.
     */
    public ArrayList<Map<String, String>> items;
    /**
     * Static, so it is shared by every instance of this class.
     */
    public static boolean loadingMore = false;

    public AlbumVideoAdapter(ArrayList<Map<String, String>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        AlbumVideoHolder videoHolder = (AlbumVideoHolder) holder;
        videoHolder.titleView.setText(items.get(position).get("title"));
        // With no views value the field is hidden as INVISIBLE, which keeps its space. Otherwise
        // the text is the views string resource followed directly by the count, since the appended
        // "" adds nothing.
        if (items.get(position).get("views") != null) {
            videoHolder.viewsView.setText(new StringBuilder().append(
                    ApplicationActivity.context.getResources().getString(R.string.views)).append("").append(items.get(position).get("views")).toString());
            videoHolder.viewsView.setVisibility(View.VISIBLE);
        } else
            videoHolder.viewsView.setVisibility(View.INVISIBLE);
        videoHolder.durationView.setText(items.get(position).get("duration"));

        ApplicationActivity.imageLoader.loadImage(
                items.get(position).get("photo"),
                videoHolder.image, false);

        // Selection is matched by adapter position. The box is cleared first, then ticked when
        // its position is selected.
        if (ApplicationActivity.selectionMode) {
            videoHolder.selectionBox.setVisibility(CheckBox.VISIBLE);
            videoHolder.selectionBox.setChecked(false);
            if (!ApplicationActivity.selectedItems.isEmpty())
                if (ApplicationActivity.selectedItems.contains(position))
                    videoHolder.selectionBox.setChecked(true);
                else videoHolder.selectionBox.setChecked(false);

        } else {
            videoHolder.selectionBox.setVisibility(CheckBox.GONE);
            videoHolder.selectionBox.setChecked(false);

        }

// Подгрузка скрола
        if ((position >= getItemCount() - 1) && (!loadingMore)) {
            if (!ApplicationActivity.allLoaded) {

                loadingMore = true;
                // The offset is raised before the request, so with offset 40 and pageSize 20 the
                // request asks for items from 60.
                VideoLoader.offset = VideoLoader.offset + VideoLoader.pageSize;

                VkApiClient vkApiClient = new VkApiClient();
                // The album id is read from albumsData at selectedAlbumIndex and cast to Integer,
                // so that entry must hold an Integer under "id".
                vkApiClient.sendRequest(
                        vkApiClient.buildVideosRequest(VkApiClient.currentUserId, (Integer) AlbumsFragment.albumsData.get(AlbumsFragment.selectedAlbumIndex).get("id"), VideoLoader.offset),
                        VkApiClient.RequestType.ALBUMS_VIDEO_REQUEST, ApplicationActivity.context, null);
            }

            // Logged whenever the last row is bound and no load is pending. This includes the case
            // where allLoaded skipped the request and the offset is unchanged.
            Log.i("App", new StringBuilder().append("Adapter. End of list. Offset = ").append(VideoLoader.offset).toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.albums_video_layout_item,
                parent, false);
        return new AlbumVideoHolder(view);
    }

    public static class AlbumVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView card;
        public ImageView image;
        public TextView titleView;
        public TextView viewsView;
        public TextView durationView;
        public TextView platformView;
        public TextView instagramView, coubView;

        public CheckBox selectionBox;


        public AlbumVideoHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_view);
            card.setOnClickListener(this);
            image = itemView.findViewById(R.id.video_image);
            titleView = itemView.findViewById(R.id.video_title);
            viewsView = itemView.findViewById(R.id.views);
            durationView = itemView.findViewById(R.id.video_duration);
            platformView = itemView.findViewById(R.id.tv_platform);
            instagramView = itemView.findViewById(R.id.tv_platform_instagram);
            coubView = itemView.findViewById(R.id.tv_platform_coub);
            selectionBox = itemView.findViewById(R.id.selection_video_checkbox);

        }

        @Override
        public void onClick(View v) {
            getAdapterPosition();
        }
    }
}
