/*
 * Shows the chosen friend's video albums and opens the videos of a tapped album. The adapter is
 * bound to the static albumsData list. When create_new is true or absent, onViewCreated clears
 * that list and requests albums for the friend at FriendsFragment.selectedPosition. A tap stores
 * the album index and replaces the main frame with FriendAlbumsVideoFragment, which reads
 * albumsData at that index for the album id.
 */
package app.friends.ui.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentManager;

import app.download.VkApiClient;

import app.friends.ui.FriendsFragment;

import app.ui.friends.adapter.FriendAlbumsAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AlbumsFragment extends ListFragment {

    public static ArrayList<Map<String, Object>> albumsData = new ArrayList<>();
    public static FriendAlbumsAdapter albumsAdapter;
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
     * Index into albumsData of the tapped album; it must be set before FriendAlbumsVideoFragment
     * is created, because that fragment reads it on creation.
     */
    public static int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_friend_albums, container, false);

        albumsAdapter = new FriendAlbumsAdapter(getActivity(), albumsData,
                R.layout.friend_albums_layout_item, itemKeys, itemViewIds);

        setListAdapter(albumsAdapter);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;
        ApplicationActivity.currentSource = ApplicationActivity.Section.FriendAlbumsVideo;
        // Refreshes the menu after currentSource changes, so the menu matches the album-video
        // section.
        ApplicationActivity.updateMenuItems();
        Fragment fd1 = new FriendAlbumsVideoFragment();
        ApplicationActivity.fragmentTransaction = Objects.requireNonNull(ApplicationActivity.activity.getSupportFragmentManager()).beginTransaction();
        ApplicationActivity.fragmentTransaction.replace(R.id.main_frame_layout, fd1);
        ApplicationActivity.fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        albumsListView = getListView();
        ((TextView)getListView().getEmptyView()).setText(getResources().getString(R.string.message));

        // FriendTabsFragment passes its own Bundle here, so create_new mirrors the value set when
        // the friend was tapped; without arguments this Bundle is null.
        Bundle bundle = this.getArguments();
        // Defaults to true, so a Bundle without the key still reloads the albums.
        boolean create_new = bundle.getBoolean("create_new", true);

        if (create_new) {
            // When create_new is false this block is skipped, so the static list keeps its earlier
            // rows and the new adapter shows them without a request.
            albumsData.clear();

            VkApiClient vkApi = new VkApiClient();
            // The owner id comes from the shared friends list at the index stored by the friend
            // click.
            vkApi.sendRequest(vkApi.buildAlbumsRequest(String.valueOf(FriendsFragment.friendsData.get(FriendsFragment.selectedPosition).get("id"))),
                    VkApiClient.RequestType.FRIEND_ALBUMS_REQUEST, ApplicationActivity.context, null);
        }
    }
}
