/*
 * Builds friend rows with an avatar and a name for a list backed by SimpleAdapter. getView reuses
 * the convertView it is given, and only when there is none does it inflate a row and tag it with a
 * FriendViewHolder. Avatar and name are read from FriendsFragment.friendsData by position. The
 * list passed to the constructor must therefore match it in length and order.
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
import app.friends.ui.FriendsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.List;
import java.util.Map;

public class FriendsAdapter extends SimpleAdapter {
	
	/**
	 * Static, so inflation in every instance uses the context of the adapter built last.
	 */
	public static Context context;
	
	public FriendsAdapter(Context context, List<? extends Map<String, ?>> data, 
					  int resource, String[] from, int[] to) { 
		super(context, data, resource, from, to);
		FriendsAdapter.context = context;
    }
	
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        FriendViewHolder holder;
        // A null view means nothing to recycle; otherwise the holder is read from the tag, which
        // only this branch sets.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.friends_layout_item, null, true);
            holder = new FriendViewHolder();
            holder.image = (ImageView) v.findViewById(R.id.friendsImageView);
            holder.title = (TextView) v.findViewById(R.id.friendsTextItem);
            holder.subtitle = (TextView) v.findViewById(R.id.friendsTextSubItem);
            v.setTag(holder);
        } else {
            holder = (FriendViewHolder) v.getTag();
        }

        // The avatar is the photo_100 field of this friend's entry.
        ApplicationActivity.imageLoader.loadImage(TextBuilder.create("").append(FriendsFragment.friendsData.get(position).get("photo_100")).toString(), holder.image, true);


        // An entry with a title key shows that text; otherwise first_name and last_name are joined
        // with a space, e.g. A and B give "A B". A missing part appears as the text null, since
        // StringBuilder.append writes null that way.
        if(FriendsFragment.friendsData.get(position).containsKey("title"))
			holder.title.setText(TextBuilder.create("").append(FriendsFragment.friendsData.get(position).get("title")).toString());
        else {
            holder.title.setText(new StringBuilder()
                    .append(FriendsFragment.friendsData.get(position).get("first_name")).append(" ")
                    .append(FriendsFragment.friendsData.get(position).get("last_name")).toString());
        }

        // Cleared on every bind so a recycled row never keeps old subtitle text.
        holder.subtitle.setText("");
        return v;
    }

    public static class FriendViewHolder {
        public ImageView image;
        public TextView title, subtitle;
    }

	
}
