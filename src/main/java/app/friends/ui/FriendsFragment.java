/*
 * Lists the user's friends and opens a tabbed view for the one tapped. onCreateView binds a
 * FriendsAdapter to the static friendsData list. onViewCreated empties that list and sends a
 * friends request. onListItemClick stores the row in selectedPosition and then swaps in a
 * FriendTabsFragment. The tab and album fragments read
 * friendsData.get(selectedPosition).get("id"), so a row must be clicked before they are shown.
 */
package app.friends.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentManager;

import app.download.VkApiClient;

import app.friends.ui.albums.FriendTabsFragment;

import app.ui.friends.adapter.FriendsAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FriendsFragment extends ListFragment {

    /**
     * Index into friendsData of the last tapped row; other fragments use it to find the chosen
     * friend's id.
     */
    public static int selectedPosition;
    public static ArrayList<Map<String, Object>> friendsData = new ArrayList<>();
    static {
        new HashMap<>();
    }
    /**
     * Keys pair with itemViewIds by index: first_name fills friendsTextItem, last_name fills
     * friendsTextSubItem and the image key fills friendsImageView.
     */
    public static String[] itemKeys = new String[] {"first_name", "last_name", "dialogsImageView"};
    public final int[] itemViewIds = {R.id.friendsTextItem, R.id.friendsTextSubItem, R.id.friendsImageView};

    public static FriendsAdapter friendsAdapter;
    public static ListView friendsListView;
    public static FriendTabsFragment tabsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        friendsAdapter = new FriendsAdapter(getActivity(), friendsData,
                R.layout.friends_layout_item, itemKeys, itemViewIds);
        setListAdapter(friendsAdapter);

        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Set before the transaction so the new tab fragments can look up this friend.
        selectedPosition = position;
        ApplicationActivity.currentSource = ApplicationActivity.Section.Friend;
        ApplicationActivity.updateMenuItems();

        Bundle args = new Bundle();
        // True makes FriendTabsFragment build new child fragments instead of reusing the static
        // ones.
        args.putBoolean("create_new", true);
        tabsFragment = new FriendTabsFragment();
        tabsFragment.setArguments(args);
        ApplicationActivity.fragmentTransaction = Objects.requireNonNull(ApplicationActivity.activity.getSupportFragmentManager()).beginTransaction();
        ApplicationActivity.fragmentTransaction.replace(R.id.main_frame_layout, tabsFragment);
        ApplicationActivity.fragmentTransaction.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        friendsListView = getListView();
        ((TextView)getListView().getEmptyView()).setText(getResources().getString(R.string.message));
        // Emptied before the request so rows from an earlier load are dropped from the adapter's
        // list.
        friendsData.clear();

        VkApiClient vkApi = new VkApiClient();
        vkApi.sendRequest(vkApi.buildFriendsRequest(), VkApiClient.RequestType.FRIENDS_REQUEST, ApplicationActivity.context, null);
    }
}
