package app.friends.ui.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.n.a.a_2;
import b.n.a.e0;
import b.n.a.k;

import app.download.VkApiClient;

import app.friends.ui.FriendsFragment;

import app.ui.friends.adapter.FriendAlbumsAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Album list for the friend picked in FriendsFragment; a tap opens that album's videos.
 */
public class AlbumsFragment extends e0 {

    public static ArrayList<Map<String, Object>> albumsData = new ArrayList<>();
    public static FriendAlbumsAdapter albumsAdapter;
    /**
     * Three keys but only two view ids; the adapter gets both arrays as they stand.
     */
    public static String[] itemKeys = new String[] {
            "textItem", "textSubItem", "groupsImageView"};
    static {
        new HashMap<>();
    }
    public final int[] itemViewIds = {
            R.id.albumTextItem,
            R.id.albumImageView};

    public static ListView albumsListView;
    /**
     * Index into albumsData of the tapped album; FriendAlbumsVideoFragment reads its "id" entry.
     */
    public static int selectedPosition;

    @Override
    public View B(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_friend_albums, container, false);

        albumsAdapter = new FriendAlbumsAdapter(f(), albumsData,
                R.layout.friend_albums_layout_item, itemKeys, itemViewIds);

        d0(albumsAdapter);
        return view;
    }

    @Override
    public void c0(ListView l, View v, int position, long id) {
        // Must be stored before the video fragment is created, since that fragment reads it in its
        // view callback.
        selectedPosition = position;
        ApplicationActivity.currentSection = ApplicationActivity.Section.FriendAlbumsVideo;
        ApplicationActivity.onSectionChanged();
        Fragment fd1 = new FriendAlbumsVideoFragment();
        ApplicationActivity.fragmentTransaction = new a_2((k) Objects.requireNonNull(ApplicationActivity.instance.o()));
        ApplicationActivity.fragmentTransaction.e(R.id.main_frame_layout, fd1);
        ApplicationActivity.fragmentTransaction.c();
    }

    @Override
    public void C() {
        H = true;
    }

    @Override
    public void J(View view, Bundle savedInstanceState) {
        b0();
        albumsListView = d0;
        b0();
        ((TextView)d0.getEmptyView()).setText(q().getString(R.string.message));

        Bundle bundle = this.i_3;
        // A missing key counts as true, so without arguments the list is cleared and requested
        // again.
        boolean create_new = bundle.getBoolean("create_new", true);

        // When false, albumsData keeps its earlier contents and no request is sent.
        if (create_new) {
            albumsData.clear();

            VkApiClient vkApi = new VkApiClient();
            // Needs FriendsFragment.selectedPosition to be a valid index into friendsData, or get
            // throws.
            vkApi.sendRequest(vkApi.friendAlbumsRequest(String.valueOf(FriendsFragment.friendsData.get(FriendsFragment.selectedPosition).get("id"))),
                    VkApiClient.RequestType.FRIEND_ALBUMS_REQUEST, ApplicationActivity.context, null);
        }
    }
}
