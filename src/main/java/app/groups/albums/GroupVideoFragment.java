/*
 * Lists videos posted by the selected group in a RecyclerView backed by the static videos list.
 * When create_new is true or absent, onViewCreated clears videos and loadedVideos, resets the
 * shared VideoLoader offset and the GroupVideosAdapter loading flag, and requests the first page
 * as GROUP_VIDEO_REQUEST. With create_new false, the lists are shown as they already are.
 */
package app.groups.albums;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.download.VkApiClient;
import app.download.VideoLoader;
import app.ui.groups.adapter.GroupVideosAdapter;
import app.groups.GroupsFragment;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupVideoFragment extends Fragment {
    public static ArrayList<Map<String, String>> videos = new ArrayList<Map<String, String>>();
    public static ArrayList<Map<String, String>> loadedVideos = new ArrayList<Map<String, String>>();

    static {
        new HashMap<String, String>();
    }

    public static AppCompatActivity activity;
    public static Context context;
    public static RecyclerView videoRecyclerView;
    public static RecyclerView.Adapter videoAdapter;


    public GroupVideoFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_group_video, container, false);
        // Assigned here because onViewCreated, which runs next, hands this context to sendRequest.
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) this.getActivity();
        videoRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        videoRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        videoRecyclerView.setLayoutManager(mLayoutManager);
        // A new adapter is built over the same static list, so videos kept when create_new is
        // false reappear.
        videoAdapter = new GroupVideosAdapter(videos);
        videoRecyclerView.setAdapter(videoAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp", "GroupVideoFragment: onViewCreated");

        if (this.getArguments().getBoolean("create_new", true)) {
            GroupVideoFragment.videos.clear();
            GroupVideoFragment.loadedVideos.clear();
            // The offset and loading flag are static and shared, so they are reset for the new
            // list's paging.
            VideoLoader.offset = 0;
            GroupVideosAdapter.loading = false;

            VkApiClient vkApiClient = new VkApiClient();
            // The owner id is "-" plus the group id, and the offset is 0 for the first page.
            Map<String, String> requestParams = vkApiClient.buildVideoPageRequest("-" + GroupsFragment.groups.get(GroupsFragment.selectedPosition).get("id"), 0);
            vkApiClient.sendRequest(requestParams, VkApiClient.RequestType.GROUP_VIDEO_REQUEST, GroupVideoFragment.context, null);
        }
    }
}
