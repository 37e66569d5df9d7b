/*
 * Shows one group album's videos as card rows in a RecyclerView and asks for the next page when
 * the last row is bound. onCreateViewHolder inflates a card into a VideoViewHolder that caches its
 * child views. onBindViewHolder fills them from the video map at each position and sets the
 * checkbox from the static ApplicationActivity.selectionMode and selectedItems. Paging shares the
 * static loading flag, ApplicationActivity.allLoaded and VideoLoader.offset. It also reads
 * GroupsFragment.selectedPosition and GroupAlbumsFragment.selectedAlbum, so both must point at the
 * open group and album.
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
import app.groups.albums.GroupAlbumsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class GroupAlbumVideosAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied; each map is one video keyed by field name, and the list size
     * sets the item count.
     */
    public ArrayList<Map<String, String>> videos;
    /**
     * Static and shared by every instance; set true when a page request is sent. This class never
     * clears it, so it must be reset once the page arrives or paging stops.
     */
    public static boolean loading;

    public GroupAlbumVideosAdapter(ArrayList<Map<String, String>> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = TextBuilder.inflate(viewGroup, R.layout.group_albums_video_layout_item, viewGroup, false);
        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GroupAlbumVideosAdapter.VideoViewHolder videoViewHolder = (GroupAlbumVideosAdapter.VideoViewHolder) holder;

        // A missing title yields null, which TextView shows as empty.
        videoViewHolder.title.setText(videos.get(position).get("title"));
        // INVISIBLE keeps the label's space so rows line up; when a count exists it is appended
        // after the views string resource, e.g. 42 follows that text.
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
        // selectedItems holds adapter positions, so a tick belongs to a row index, not to a
        // particular video.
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
            // Both guards must pass: loading keeps one request pending at most, and allLoaded
            // stops paging when nothing is left.
            if (!loading && !ApplicationActivity.allLoaded) {
                loading = true;
                // The static offset moves one page before the request is built; e.g. offset 0 with
                // a page size of 20 asks for items from 20. Reset it when another album is opened.
                VideoLoader.offset += VideoLoader.pageSize;
                VkApiClient vkApiClient = new VkApiClient();
                // The owner id is the group id with a leading minus, e.g. 123 becomes -123; the
                // album id is cast to Integer, so that map must hold an Integer under id or this
                // throws ClassCastException.
                vkApiClient.sendRequest(vkApiClient.buildVideosRequest(TextBuilder.create("-").append(GroupsFragment.groups.get(GroupsFragment.selectedPosition).get("id")).toString(), (Integer) GroupAlbumsFragment.albums.get(GroupAlbumsFragment.selectedAlbum).get("id"), VideoLoader.offset), VkApiClient.RequestType.GROUP_ALBUMS_VIDEO_REQUEST, ApplicationActivity.context, null);
                TextBuilder.appendAndLog(new StringBuilder().append("Adapter. End of list. Offset = "), VideoLoader.offset, "App");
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
