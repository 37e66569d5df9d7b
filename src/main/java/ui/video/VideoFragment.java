/*
 * Shows the current user's own videos in a vertical RecyclerView as page 0 of MyVideoFragment's
 * pager. onCreateView builds MyVideoAdapter over the static videoList. onViewCreated either starts
 * fresh, clearing the lists and paging state and requesting from offset 0, or keeps the loaded
 * items and moves the shared VideoLoader offset back to match this list.
 */
package ui.video;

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
import app.ui.albums.MyVideoAdapter;

import com.dornemex.videovk.ApplicationActivity;
import com.dornemex.videovk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoFragment extends Fragment {

    /**
     * The list the adapter is built over. The size of loadedVideoList drives the offset restore in
     * onViewCreated.
     */
    public static ArrayList<Map<String, String>> videoList = new ArrayList<>();
    public static ArrayList<Map<String, String>> loadedVideoList = new ArrayList<>();

    public static HashMap<String, String> nameMap = new HashMap<>();
    public static Context context;
    public static AppCompatActivity activity;
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();

        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        adapter = new MyVideoAdapter(videoList);

        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        Log.i("VideoVKApp", "VideoFragment: onViewCreated");
        Bundle bundle = getArguments();
        // create_new comes from MyVideoFragment's bundle; a missing key counts as true here.
        boolean createNewVideo = bundle.getBoolean("create_new", true);
        // In the kept case the offset is the loaded count minus one page: with 60 loaded items and
        // a pageSize of 20, the offset becomes 40.
        if(createNewVideo){
            videoList.clear();
            loadedVideoList.clear();
            // The offset and loadingMore are shared statics, reset so that paging begins at the
            // first page.
            VideoLoader.offset = 0;
            MyVideoAdapter.loadingMore = false;
            VkApiClient vkApiClient = new VkApiClient();
            // The second argument, 0, matches the offset just reset.
            vkApiClient.sendRequest(vkApiClient.buildVideoPageRequest(VkApiClient.currentUserId, 0),
                    VkApiClient.RequestType.MY_VIDEO_REQUEST, context, null);
        } else {
            // The kept list pages on after its last item; another list may have moved the shared offset.
            VideoLoader.offset = loadedVideoList.size() - VideoLoader.pageSize;
        }
    }
}
