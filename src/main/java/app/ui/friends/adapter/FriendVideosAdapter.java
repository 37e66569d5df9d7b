/*
 * Shows a friend's videos as card rows in a RecyclerView and asks for the next page when the last
 * row is bound. onCreateViewHolder inflates a card into a VideoViewHolder that caches its child
 * views. onBindViewHolder fills those views from the video map at each position and sets the
 * checkbox from the static ApplicationActivity.selectionMode and selectedItems. Paging shares the
 * static loading flag, ApplicationActivity.allLoaded and VideoLoader.offset with other code, and
 * the request uses the friend at FriendsFragment.selectedPosition.
 */
package app.ui.friends.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.text.TextBuilder;
import app.download.VideoLoader;
import app.download.VkApiClient;
import app.friends.ui.FriendsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class FriendVideosAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied; each map is one video keyed by field name, and the list size
     * is the item count.
     */
    public ArrayList<Map<String, String>> videos;
    /**
     * Static and shared by every instance; set true when a page request goes out. This class never
     * clears it, so it must be reset after the page arrives or no further page is requested.
     */
    public static boolean loading;

    public FriendVideosAdapter(ArrayList<Map<String, String>> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = TextBuilder.inflate(parent, R.layout.friend_video_layout_item, parent, false);
        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FriendVideosAdapter.VideoViewHolder videoViewHolder = (FriendVideosAdapter.VideoViewHolder) holder;

        // A missing title gives null, which TextView shows as empty text.
        videoViewHolder.title.setText(videos.get(position).get("title"));
        // INVISIBLE keeps the label's space so rows stay aligned; when a count exists it follows
        // the views string resource, e.g. 5300 is appended after that text.
        if (videos.get(position).get("views") != null) {
            StringBuilder builder = new StringBuilder();
            TextBuilder.appendString(ApplicationActivity.context, R.string.views, builder);
            TextBuilder.appendAndSetText(builder, videos.get(position).get("views"), videoViewHolder.views);
            videoViewHolder.views.setVisibility(View.VISIBLE);
        } else {
            videoViewHolder.views.setVisibility(View.INVISIBLE);
        }
        videoViewHolder.duration.setText(videos.get(position).get("duration"));

        boolean platform_presence;
        platform_presence = videos.get(position).containsKey("platform");
        ApplicationActivity.imageLoader.loadImage(videos.get(position).get("photo"), videoViewHolder.thumbnail, false);
        // Checked state comes from selectedItems, which holds adapter positions, so a tick belongs
        // to a row index rather than to a video.
        if (ApplicationActivity.selectionMode) {
            videoViewHolder.selectBox.setVisibility(View.VISIBLE);
            // Cleared first, so with nothing selected a recycled view shows no tick.
            videoViewHolder.selectBox.setChecked(false);
            if (!ApplicationActivity.selectedItems.isEmpty()) {
                if (ApplicationActivity.selectedItems.contains(position)) {
                    videoViewHolder.selectBox.setChecked(true);
                } else {
                    videoViewHolder.selectBox.setChecked(false);
                }
            }
        } else {
            // Hidden without taking space and unchecked, so boxes start clear when selection mode
            // is turned on again.
            videoViewHolder.selectBox.setVisibility(View.GONE);
            videoViewHolder.selectBox.setChecked(false);
        }
        // Last item bound: request the next page of videos
        if (position >= getItemCount() - 1) {
            // The loading check wraps both the request and the log below.
            if (!loading) {
                if (!ApplicationActivity.allLoaded) {
                    loading = true;
                    // The shared offset moves one page before the request is built; e.g. offset 40
                    // with a page size of 20 asks for items from 60. Reset it when another friend
                    // is opened, or the first request starts part way in.
                    VideoLoader.offset += VideoLoader.pageSize;
                    VkApiClient vkApiClient = new VkApiClient();
                    // The owner is the selected friend's id, turned into a string; the result of
                    // the request is not used here.
                    vkApiClient.sendRequest(vkApiClient.buildVideoPageRequest(new StringBuilder().append(FriendsFragment.friendsData.get(FriendsFragment.selectedPosition).get("id")).toString(), VideoLoader.offset), VkApiClient.RequestType.FRIEND_VIDEO_REQUEST, ApplicationActivity.context, null);
                }
                // Logged whenever the end is reached and nothing is pending, even after allLoaded,
                // so this line alone does not mean a page was requested.
                TextBuilder.appendAndLog(TextBuilder.create("Adapter. End of list. Offset = "), VideoLoader.offset, "App");
            }
        }
    }

    /**
     * Caches the row's child views so a bind does not search the layout again.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView card;
        public ImageView thumbnail;
        public TextView title, views, duration, platform, instagram, coub;
        public CheckBox selectBox;

        public VideoViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view);
            // The whole card receives clicks, with this holder as the listener.
            card.setOnClickListener(this);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_image);
            title = (TextView) itemView.findViewById(R.id.video_title);
            views = (TextView) itemView.findViewById(R.id.views);
            duration = (TextView) itemView.findViewById(R.id.video_duration);
            platform = (TextView) itemView.findViewById(R.id.tv_platform);
            instagram = (TextView) itemView.findViewById(R.id.tv_platform_instagram);
            coub = (TextView) itemView.findViewById(R.id.tv_platform_coub);
            selectBox = (CheckBox) itemView.findViewById(R.id.selection_video_checkbox);
        }

        @Override
        public void onClick(View view) {
            getAdapterPosition();
        }

    }

}
