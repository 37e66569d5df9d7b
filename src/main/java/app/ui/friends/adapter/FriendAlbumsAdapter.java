/*
 * Builds album rows for a list backed by SimpleAdapter. getView inflates a row and tags it with an
 * AlbumViewHolder on first use, and reads the tag back when a row is recycled. The cover comes
 * from VideoLoader.playlistResponse and the title from AlbumsFragment.albumsData, both at the
 * row's position. These must follow the same order as the data passed to the constructor.
 */
package app.ui.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.common.util.text.TextBuilder;
import app.download.VideoLoader;
import app.friends.ui.albums.AlbumsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

public class FriendAlbumsAdapter extends SimpleAdapter {
	
	/**
	 * Static, so every instance inflates rows with the context of the most recently built adapter.
	 */
	public static Context context;
	
	public FriendAlbumsAdapter(Context context, List<? extends Map<String, ?>> data, 
					  int resource, String[] from, int[] to) { 
		super(context, data, resource, from, to);
		FriendAlbumsAdapter.context = context;
    }
	
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = super.getView(position, view, viewGroup);
        AlbumViewHolder holder;
        // With no view to recycle, a fresh row is inflated and its holder stored as the tag; the
        // else branch depends on every recycled view carrying that tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.friend_albums_layout_item, null, true);
            holder = new AlbumViewHolder();
            holder.albumImage = (ImageView) v.findViewById(R.id.albumImageView);
            holder.albumTitle = (TextView) v.findViewById(R.id.albumTextItem);
            v.setTag(holder);
        } else {
            holder = (AlbumViewHolder) v.getTag();
        }

		// The cover is the photo_320 field of this position's item in the stored playlist
		// response.
		ApplicationActivity.imageLoader.loadImage(TextBuilder.create("").append(VideoLoader.getItemField(VideoLoader.playlistResponse, position, "photo_320")).toString(), holder.albumImage, true);

        // The title is read from the fragment's albumsData under albumTextItem, not from the list
        // handed to the constructor.
        holder.albumTitle.setText(TextBuilder.create("").append(AlbumsFragment.albumsData.get(position).get("albumTextItem")).toString());

        return v;
    }

    public static class AlbumViewHolder {
        public ImageView albumImage;
        public TextView albumTitle;
    }

	
}
