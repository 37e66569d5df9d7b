/*
 * Shows the current user's groups as a list and opens a tabbed group screen when one is tapped.
 * onCreateView binds a GroupsAdapter to the static groups list. onViewCreated empties that list
 * and sends a groups.get request through VkApiClient with GROUPS_REQUEST as its type. The static
 * fields are shared state: the group screens read groups.get(selectedPosition).get("id") to know
 * which group to load. A tap stores the position, switches the section and replaces the main frame
 * with a new GroupFragment flagged create_new.
 */
package app.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentManager;

import app.download.VkApiClient;
import app.ui.groups.adapter.GroupsAdapter;
import app.groups.albums.GroupFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupsFragment extends ListFragment {

    public static GroupsAdapter groupsAdapter;
    /**
     * Shared with the group screens, so it must still hold the entry at selectedPosition when they
     * load.
     */
    public static ArrayList<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
    public static Map<String, Object> groupData = new HashMap<String, Object>();
    /**
     * Paired by index with fromNames: "textItem" goes to R.id.textItem, "textSubItem" to
     * R.id.textSubItem and "groupsImageView" to R.id.groupImageView.
     */
    public final int[] toViewIds = {R.id.textItem, R.id.textSubItem, R.id.groupImageView};
    public static String[] fromNames = new String[]{"textItem", "textSubItem", "groupsImageView"};
    public static ListView groupsListView;
    /**
     * Index into groups of the last tapped row; it starts at 0 and is set only in onListItemClick.
     */
    public static int selectedPosition = 0;
    public static GroupFragment groupFragment;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_groups, container, false);
        groupsAdapter = new GroupsAdapter(getActivity(), groups, R.layout.group_layout_item, fromNames, toViewIds);
        setListAdapter(groupsAdapter);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        GroupsFragment.groupsListView = this.getListView();
        ((TextView) this.getListView().getEmptyView()).setText(getResources().getString(R.string.message));
        // Cleared before each request so a recreated view does not show rows left from an earlier
        // load.
        GroupsFragment.groups.clear();
        VkApiClient vkApiClient = new VkApiClient();
        String requestPath = "https://api.vk.com/method/groups.get?";
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("url", requestPath);
        // Parameters go as one pre-joined query string; extended=1 asks the API for full group
        // objects rather than bare ids.
        requestParams.put("parameters", "&user_id=" + VkApiClient.currentUserId + "&extended=1" +
                "&access_token=" + VkApiClient.accessToken + "&v=" + VkApiClient.apiVersion);
        vkApiClient.sendRequest(requestParams, VkApiClient.RequestType.GROUPS_REQUEST, ApplicationActivity.context, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Set before GroupFragment is built because its child fragments read this index when their
        // views are created.
        GroupsFragment.selectedPosition = position;

        ApplicationActivity.currentSource = ApplicationActivity.Section.Group;
        ApplicationActivity.updateMenuItems();

        Bundle bundle = new Bundle();
        // create_new true makes GroupFragment create fresh child fragments, and the children then
        // clear and reload their lists.
        bundle.putBoolean("create_new", true);
        GroupsFragment.groupFragment = new GroupFragment();
        GroupsFragment.groupFragment.setArguments(bundle);

        FragmentManager fragmentManager = ApplicationActivity.activity.getSupportFragmentManager();
        ApplicationActivity.fragmentTransaction = fragmentManager.beginTransaction();

        ApplicationActivity.fragmentTransaction.replace(R.id.main_frame_layout, GroupsFragment.groupFragment);

        ApplicationActivity.fragmentTransaction.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
