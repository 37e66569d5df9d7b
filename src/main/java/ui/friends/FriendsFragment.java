/*
 * Shows the user's friends as a list and opens a stories screen for the one tapped. The list
 * adapter is built over the static friendsData, which onViewCreated empties before sending a
 * friends request through VkApiClient. The click handler records the row in selectedFriendIndex,
 * and StoriesVideoFragment reads that index to choose whose stories to fetch. The static fields
 * outlive any one instance and can be reached without one.
 */
package ui.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentManager;

import app.download.VkApiClient;
import app.ui.stories.StoryAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendsFragment extends ListFragment {
    /**
     * Static rows shared across instances. StoriesVideoFragment reads an "id" entry from a row,
     * alongside the fromKeys entries the adapter reads.
     */
    public static ArrayList<Map<String, Object>> friendsData = new ArrayList<>();
    private static HashMap<String, String> nameMap = new HashMap<>();
    public static int selectedFriendIndex;
    /**
     * fromKeys and toViewIds pair up by index: first_name goes to friendsTextItem, last_name to
     * friendsTextSubItem, and dialogsImageView to friendsImageView.
     */
    public static String[] fromKeys = new String[]{"first_name", "last_name", "dialogsImageView"};
    public static StoryAdapter friendsAdapter;
    public static ListView friendsListView;
    public final int[] toViewIds = new int[]{R.id.friendsTextItem, R.id.friendsTextSubItem, R.id.friendsImageView};
    public static StoriesVideoFragment storiesFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        friendsAdapter = new StoryAdapter(getActivity(),
                friendsData , R.layout.stories_layout_item, fromKeys, toViewIds);
        // создаем адаптер и настраиваем список
        setListAdapter(friendsAdapter);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        friendsListView = getListView();
        // The layout must supply a list empty view that is a TextView, or this cast or the setText
        // call fails.
        TextView tv = (TextView) getListView().getEmptyView();
        tv.setText(getResources().getString(R.string.message));
        // Emptied before the request so rows from an earlier visit are not mixed with the new
        // reply.
        friendsData.clear();
        VkApiClient vkApiClient = new VkApiClient();
        vkApiClient.sendRequest(vkApiClient.buildFriendsRequest(), VkApiClient.RequestType.STORIES_REQUEST,
                ApplicationActivity.context, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Kept statically because the stories fragment gets no position in its arguments. For
        // example, position 2 makes it use friendsData.get(2).get("id") as the owner id.
        selectedFriendIndex = position;
        ApplicationActivity.currentSource = ApplicationActivity.Section.StoriesVideo;
        ApplicationActivity.updateMenuItems();
        // Create Bundle
        Bundle bundle = new Bundle();
        // true makes StoriesVideoFragment drop its old lists and paging state and request this
        // friend's stories.
        bundle.putBoolean("create_new", true);
        // Call Fragment
        storiesFragment = new StoriesVideoFragment();
        storiesFragment.setArguments(bundle);
        FragmentManager fragmentManager = ApplicationActivity.activity.getSupportFragmentManager();
        ApplicationActivity.fragmentTransaction = fragmentManager.beginTransaction();
        ApplicationActivity.fragmentTransaction.replace(R.id.main_frame_layout, storiesFragment);
        ApplicationActivity.fragmentTransaction.commit();
    }

}
