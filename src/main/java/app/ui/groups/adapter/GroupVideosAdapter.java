/*
 * Shows a group's videos as card rows in a RecyclerView and asks for the next page when the last
 * row is bound. onCreateViewHolder inflates a card into a VideoViewHolder that caches its child
 * views. onBindViewHolder fills those views from the video map at each position and sets the
 * checkbox from the static ApplicationActivity.selectionMode and selectedItems. Paging shares the
 * static loading flag, ApplicationActivity.allLoaded and VideoLoader.offset, and the request uses
 * the group at GroupsFragment.selectedPosition.
 */
package app.ui.groups.adapter;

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
import app.groups.GroupsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class GroupVideosAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied; each map is one video keyed by field name, and the list size
     * is the item count.
     */
    public ArrayList<Map<String, String>> videos;
    /**
     * Static and shared by every instance; set true when a page request is sent. This class never
     * clears it, so it must be reset after the page arrives or no further page is requested.
     */
    public static boolean loading;

    public GroupVideosAdapter(ArrayList<Map<String, String>> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = TextBuilder.inflate(parent, R.layout.group_video_layout_item, parent, false);
        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GroupVideosAdapter.VideoViewHolder videoViewHolder = (GroupVideosAdapter.VideoViewHolder) holder;

        // A missing title gives null, which TextView shows as empty.
        videoViewHolder.title.setText(videos.get(position).get("title"));
        // INVISIBLE keeps the label's space so rows align; when present, the count follows the
        // views string resource, e.g. 900 is appended after that text.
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
        // Checked state is looked up by adapter position, so a tick belongs to a row index rather
        // than to a video.
        if (ApplicationActivity.selectionMode) {
            videoViewHolder.selectBox.setVisibility(View.VISIBLE);
            if (!ApplicationActivity.selectedItems.isEmpty()) {
                if (ApplicationActivity.selectedItems.contains(position)) {
                    videoViewHolder.selectBox.setChecked(true);
                } else {
                    videoViewHolder.selectBox.setChecked(false);
                }
            }
        } else {
            // Hidden without taking space and unchecked, so boxes start clear when selection mode
            // returns.
            videoViewHolder.selectBox.setVisibility(View.GONE);
            videoViewHolder.selectBox.setChecked(false);
        }
        // Last item bound: request the next page of videos
        if (position >= getItemCount() - 1) {
            // The loading check wraps both the request and the log line below.
            if (!loading) {
                if (!ApplicationActivity.allLoaded) {
                    loading = true;
                    // The static offset moves one page before the request is built; e.g. offset 20
                    // with a page size of 20 asks for items from 40. Reset it when another group
                    // is opened.
                    VideoLoader.offset += VideoLoader.pageSize;
                    VkApiClient vkApiClient = new VkApiClient();
                    // The owner id is the group id with a leading minus, e.g. 77 becomes -77;
                    // toString is called on the id directly, so a group map without an id throws
                    // NullPointerException here.
                    vkApiClient.sendRequest(vkApiClient.buildVideoPageRequest(TextBuilder.concat("-", GroupsFragment.groups.get(GroupsFragment.selectedPosition).get("id").toString()), VideoLoader.offset), VkApiClient.RequestType.GROUP_VIDEO_REQUEST, ApplicationActivity.context, null);
                }
                // Logged whenever the end is reached and nothing is pending, even after allLoaded,
                // so this line alone does not mean a request went out.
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

        public VideoViewHolder(final View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view);
            // The whole card takes clicks, with this holder as the listener.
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
