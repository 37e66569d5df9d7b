/*
 * Shows a friend's videos in a RecyclerView, binding title, view count, duration, thumbnail and a
 * selection checkbox per item. Binding the last row moves the shared VideoLoader.offset forward
 * one page and requests the next page for the friend picked in FriendsFragment, tagged
 * STORIES_VIDEO_REQUEST. The static loadingMore flag and ApplicationActivity.allLoaded decide
 * whether that request is sent. Once this adapter sets loadingMore, further requests are blocked
 * until it is reset to false.
 */
package app.ui.stories;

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
import ui.friends.FriendsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class StoryVideoAdapter extends RecyclerView.Adapter {
    public ArrayList<Map<String, String>> items;
    /**
     * Static, so it is shared by every instance of this class.
     */
    public static boolean loadingMore = false;

    public StoryVideoAdapter(ArrayList<Map<String, String>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        StoryVideoHolder videoHolder = (StoryVideoHolder) holder;
        videoHolder.titleView.setText(items.get(position).get("title"));
        // A missing or null views value hides the field with INVISIBLE, which keeps its space.
        // Otherwise the views string resource is shown followed directly by the count.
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

        // The box is not cleared first here, so when selectedItems is empty a recycled holder
        // keeps whatever check it had. Otherwise the tick follows whether selectedItems contains
        // this adapter position.
        if (ApplicationActivity.selectionMode) {
            videoHolder.selectionBox.setVisibility(CheckBox.VISIBLE);
            if (!ApplicationActivity.selectedItems.isEmpty())
                if (ApplicationActivity.selectedItems.contains(position))
                    videoHolder.selectionBox.setChecked(true);
                else videoHolder.selectionBox.setChecked(false);

        } else {
            videoHolder.selectionBox.setVisibility(CheckBox.GONE);
            // Outside selection mode the check is also cleared, so a holder reused later starts
            // unticked.
            videoHolder.selectionBox.setChecked(false);
        }

// Подгрузка скрола
        if ((position >= getItemCount() - 1) && (!loadingMore)) {
            if (!ApplicationActivity.allLoaded) {

                loadingMore = true;
                // The offset moves before the request, so with offset 20 and pageSize 20 the next
                // page asks from 40.
                VideoLoader.offset = VideoLoader.offset + VideoLoader.pageSize;

                VkApiClient vkApiClient = new VkApiClient();
                vkApiClient.sendRequest(
                        vkApiClient.buildVideoPageRequest(String.valueOf(FriendsFragment.friendsData.
                                get(FriendsFragment.selectedFriendIndex).get("id")), VideoLoader.offset),
                        VkApiClient.RequestType.STORIES_VIDEO_REQUEST, ApplicationActivity.context, null);
            }

            // Logged even when allLoaded skipped the request, in which case the offset shown is
            // unchanged.
            Log.i("App", new StringBuilder().append("Adapter. End of list. Offset = ").append(VideoLoader.offset).toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_video_layout_item,
                parent, false);
        return new StoryVideoHolder(view);
    }

    public static class StoryVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView card;
        public ImageView image;
        public TextView titleView;
        public TextView viewsView;
        public TextView durationView;
        public TextView platformView;
        public TextView instagramView, coubView;

        public CheckBox selectionBox;


        public StoryVideoHolder(View itemView) {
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
