/*
 * Builds group album rows for a list backed by SimpleAdapter. getView inflates a row and tags it
 * with an AlbumViewHolder on first use, and reads that tag back when a row is recycled. The cover
 * comes from VideoLoader.albumResponse and the title from GroupAlbumsFragment.albums, both at the
 * row's position. These must follow the order of the data given to the constructor.
 */
package app.ui.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.common.util.text.TextBuilder;
import app.download.VideoLoader;
import app.groups.albums.GroupAlbumsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

public class GroupAlbumsAdapter extends SimpleAdapter {
	
	/**
	 * Static, so every instance inflates with the context of the most recently built adapter.
	 */
	public static Context context;
	
	public GroupAlbumsAdapter(Context context, List<? extends Map<String, ?>> data, 
					  int resource, String[] from, int[] to) { 
		super(context, data, resource, from, to);
		GroupAlbumsAdapter.context = context;
    }
	
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = super.getView(position, view, viewGroup);
        AlbumViewHolder holder;
        // A null view means nothing to recycle: inflate and store the holder as the tag, which the
        // else branch relies on.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.group_albums_layout_item, null, true);
            holder = new AlbumViewHolder();
            holder.albumImage = (ImageView) v.findViewById(R.id.albumImageView);
            holder.albumTitle = (TextView) v.findViewById(R.id.albumTextItem);
            v.setTag(holder);
        } else {
            holder = (AlbumViewHolder) v.getTag();
        }

        // The cover is the photo_320 field of this position's item in the stored album response.
        ApplicationActivity.imageLoader.loadImage(TextBuilder.create("").append(VideoLoader.getItemField(VideoLoader.albumResponse, position, "photo_320")).toString(), holder.albumImage, true);


        // The title comes from the fragment's albums list under albumTextItem, not from the
        // constructor's data.
        holder.albumTitle.setText(TextBuilder.create("").append(GroupAlbumsFragment.albums.get(position).get("albumTextItem")).toString());


        return v;
    }

    public static class AlbumViewHolder {
        public ImageView albumImage;
        public TextView albumTitle;
    }

	
}
