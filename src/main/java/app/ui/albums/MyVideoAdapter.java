/*
 * Lists the current user's videos in a RecyclerView, binding title, view count, duration,
 * thumbnail and a selection checkbox per item. Binding the last item requests the next page of the
 * user's videos through VkApiClient, after moving the shared VideoLoader.offset forward by one
 * page. The static loadingMore flag is set here and checked before each request. Together with
 * ApplicationActivity.allLoaded, it stops a new request from starting while one is pending or once
 * everything is loaded.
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

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class MyVideoAdapter extends RecyclerView.Adapter {
    public ArrayList<Map<String, String>> items;
    /**
     * Static and separate from the other adapters' flags of the same name, so it is shared only
     * among instances of this class.
     */
    public static boolean loadingMore = false;

    public MyVideoAdapter(ArrayList<Map<String, String>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyVideoHolder videoHolder = (MyVideoHolder) holder;
        videoHolder.titleView.setText(items.get(position).get("title"));
        // A missing or null views value hides the field as INVISIBLE, keeping its space. Otherwise
        // the views string resource is shown directly followed by the count.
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
        if ((position >= getItemCount() - 1) && (!loadingMore) && (!ApplicationActivity.allLoaded)) {

            loadingMore = true;
            // With offset 0 and pageSize 20, this makes the request ask for items starting at 20.
            VideoLoader.offset = VideoLoader.offset + VideoLoader.pageSize;

            VkApiClient vkApiClient = new VkApiClient();
            vkApiClient.sendRequest(
                    vkApiClient.buildVideoPageRequest(VkApiClient.currentUserId, VideoLoader.offset),
                    VkApiClient.RequestType.MY_VIDEO_REQUEST, ApplicationActivity.context, null);

            Log.i("App", new StringBuilder().append("Adapter. End of list. Offset = ").append(VideoLoader.offset).toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_layout_item,
                parent, false);
        return new MyVideoHolder(view);
    }

    public static class MyVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView card;
        public ImageView image;
        public TextView titleView;
        public TextView viewsView;
        public TextView durationView;
        public TextView platformView;
        public TextView instagramView, coubView;

        public CheckBox selectionBox;


        public MyVideoHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_view);
            // The holder listens for clicks on the card view it found, not on the item view
            // itself.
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
