/*
 * Shows one friend album's videos as card rows in a RecyclerView and asks for the next page when
 * the last row is bound. onCreateViewHolder inflates a card and wraps it in a VideoViewHolder,
 * which looks up its child views once; onBindViewHolder then fills them from the map at the row's
 * position. Checkbox state comes from the static ApplicationActivity.selectionMode and
 * selectedItems. Paging shares the static loading flag, ApplicationActivity.allLoaded and
 * VideoLoader.offset. It also reads the current friend from FriendsFragment and the current album
 * from AlbumsFragment, so both selections must be set before the list reaches its end.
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
import app.friends.ui.albums.AlbumsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.Map;

public class FriendAlbumVideosAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied, so entries added to this list later are the ones bound; each
     * map is one video keyed by field name, and the list size is the item count.
     */
    public ArrayList<Map<String, String>> videos;
    /**
     * Static, so every instance of this adapter shares it. It is set true when a page request goes
     * out and blocks further requests; this class never sets it back to false, so it must be
     * cleared after the page arrives or paging stops.
     */
    public static boolean loading;

    public FriendAlbumVideosAdapter(ArrayList<Map<String, String>> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = TextBuilder.inflate(parent, R.layout.friend_albums_video_layout_item, parent, false);
        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FriendAlbumVideosAdapter.VideoViewHolder videoViewHolder = (FriendAlbumVideosAdapter.VideoViewHolder) holder;

        // Map.get gives null for a missing key, and TextView shows null as empty text.
        videoViewHolder.title.setText(videos.get(position).get("title"));
        // INVISIBLE rather than GONE keeps the label's space, so rows with and without a count
        // line up; when present, the count is appended after the views string resource, e.g. 120
        // follows the resource text.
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
        // Selection is stored as adapter positions, so a tick follows the row index, not the
        // video, if the list order changes.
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
            // Outside selection mode the box takes no space and is unchecked, so entering
            // selection mode later starts from clear boxes.
            videoViewHolder.selectBox.setVisibility(View.GONE);
            videoViewHolder.selectBox.setChecked(false);
        }
        // Last item bound: request the next page of videos
        if (position >= getItemCount() - 1) {
            // Both guards must pass: loading keeps at most one request pending, and allLoaded
            // stops paging once no more videos exist.
            if (!loading && !ApplicationActivity.allLoaded) {
                loading = true;
                // The offset moves before the request is built, so it names the first unseen item;
                // e.g. with a page size of 20 and offset 0, binding row 19 of 20 sets offset to 20
                // and asks for items from 20 on. Being static, it must be reset when another album
                // is opened, or the first request starts part way in.
                VideoLoader.offset += VideoLoader.pageSize;
                VkApiClient vkApiClient = new VkApiClient();
                // The friend id is turned into a string and the album id is cast to Integer, so
                // the album map must hold an Integer under id or this throws ClassCastException;
                // nothing from the request is used here.
                vkApiClient.sendRequest(vkApiClient.buildVideosRequest(new StringBuilder().append(FriendsFragment.friendsData.get(FriendsFragment.selectedPosition).get("id")).toString(), (Integer) AlbumsFragment.albumsData.get(AlbumsFragment.selectedPosition).get("id"), VideoLoader.offset), VkApiClient.RequestType.FRIEND_ALBUMS_VIDEO_REQUEST, ApplicationActivity.context, null);
                TextBuilder.appendAndLog(new StringBuilder().append("Adapter. End of list. Offset = "), VideoLoader.offset, "App");
            }
        }
    }

    /**
     * Holds the row's child views so each bind reuses them instead of searching the layout again.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView card;
        public ImageView thumbnail;
        public TextView title, views, duration, platform, instagram, coub;
        public CheckBox selectBox;

        public VideoViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view);
            // The card is the click target and the holder is its listener.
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
