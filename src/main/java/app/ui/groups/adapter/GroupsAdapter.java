/*
 * Builds group rows with an image and a name for a list backed by SimpleAdapter. getView inflates
 * a row and tags it with a GroupViewHolder only when no view is handed in, and otherwise reads the
 * holder back from the tag. Both sources are read by position, so they must follow the order of
 * the data given to the constructor, which sets the row count.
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
import app.groups.GroupsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

/**
 * Group list adapter; the image comes from VideoLoader.groupsResponse and the title from
 * GroupsFragment.groups, both by position.
 */
public class GroupsAdapter extends SimpleAdapter {
	
	/**
	 * Static, so every instance inflates with the context of the adapter built last.
	 */
	public static Context context;
	
	public GroupsAdapter(Context context, List<? extends Map<String, ?>> data, 
					  int resource, String[] from, int[] to) { 
		super(context, data, resource, from, to);
		GroupsAdapter.context = context;
    }
	
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = super.getView(position, view, viewGroup);
        GroupViewHolder holder;
        // A null view means nothing to recycle; the else branch relies on the tag this branch
        // sets.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.group_layout_item, null, true);
            holder = new GroupViewHolder();
            holder.image = (ImageView) v.findViewById(R.id.groupImageView);
            holder.title = (TextView) v.findViewById(R.id.textItem);
            holder.subtitle = (TextView) v.findViewById(R.id.textSubItem);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }

        // The image is the photo_200 field of this position's item.
        ApplicationActivity.imageLoader.loadImage(TextBuilder.create("").append(VideoLoader.getItemField(VideoLoader.groupsResponse, position, "photo_200")).toString(), holder.image, true);


        // The name is stored under textItem in each group map.
        holder.title.setText(TextBuilder.create("").append(GroupsFragment.groups.get(position).get("textItem")).toString());
        // Cleared on every bind so a recycled row never keeps old subtitle text.
        holder.subtitle.setText("");
        return v;
    }

    public static class GroupViewHolder {
        public ImageView image;
        public TextView title, subtitle;
    }

	
}
