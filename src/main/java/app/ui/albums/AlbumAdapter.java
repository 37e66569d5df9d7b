/*
 * Builds album list rows, inflating each row once and caching its thumbnail and title views in a
 * holder kept in the row's tag. Row content is not taken from the adapter's own data list. The
 * thumbnail URL comes from VideoLoader's friendsResponse and the title from
 * AlbumsFragment.albumsData, both read at the row's position.
 */
package app.ui.albums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.download.VideoLoader;
import ui.video.AlbumsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

public class AlbumAdapter extends SimpleAdapter {
    /**
     * Static, so each constructor call replaces it for every instance, and getView inflates with
     * the last context assigned.
     */
    public static Context context;

    public static class AlbumHolder {
        public TextView title;
        public ImageView thumbnail;
    }

    public AlbumAdapter(Context context, List<? extends Map<String, ?>> data, int resId, String[] from, int[] to) {
        super(context, data, resId, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // SimpleAdapter binds its from/to mapping here, but the view it returns is ignored. The
        // row below is inflated and filled separately.
        super.getView(position, convertView, parent);
        View rowView = convertView;
        AlbumHolder viewHolder;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.albums_layout_item, null, true);
            viewHolder = new AlbumHolder();
            viewHolder.thumbnail = rowView.findViewById(R.id.albumImageView);

            viewHolder.title = rowView.findViewById(R.id.albumTextItem);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumHolder) rowView.getTag();
        }

        ApplicationActivity.imageLoader.loadImage(
                new StringBuilder().append("").append(
                        VideoLoader.getItemField(VideoLoader.friendsResponse, position, "photo_320")
                ).toString(),
                viewHolder.thumbnail, true);

        StringBuilder sb = new StringBuilder();
        sb.append("");
        // The position indexes albumsData directly, so that list must hold at least as many
        // entries as the adapter's data or get throws.
        sb.append(AlbumsFragment.albumsData.get(position).get("albumTextItem"));
        viewHolder.title.setText(sb.toString());


        return rowView;
    }
}
