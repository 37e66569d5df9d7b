/*
 * Shows favourite videos in a vertical RecyclerView backed by the static items list. Android calls
 * onCreateView before onViewCreated, so the adapter is already attached when onViewCreated runs.
 * onViewCreated clears items and pendingItems, resets VideoLoader.offset to 0, and sends a
 * fave.get request for video items, count 100, through VkApiClient. All state is public static,
 * shared by every instance and reachable without a fragment reference.
 */
package c.e.a.g1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.VideoLoader;
import app.download.VkApiClient;

import app.video.core.ui.adapter.VideoListAdapter;

import com.dornemex.videovk.ApplicationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FaveVideoFragment extends Fragment{
    public static ArrayList<Map<String,String>> items = new ArrayList<>();
    public static ArrayList<Map<String,String>> pendingItems = new ArrayList<>();
    public static RecyclerView recyclerView;
    public static RecyclerView.Adapter adapter;
    public static AppCompatActivity activity;
    public static Context context;

    static {
        new HashMap<>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("VideoVKApp","WallVideoFragment: " + "onViewCreated");
        // Clearing both lists and the shared offset makes each new view start from an empty list
        // and the first page instead of appending to what an earlier view loaded.
        items.clear();
        pendingItems.clear();
        VideoLoader.offset = 0;
        VkApiClient apiClient = new VkApiClient();
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("url", "https://api.vk.com/method/fave.get?");
        parameters.put("parameters", "&item_type=video&offset=&count=100&v=" + VkApiClient.apiVersion + "&access_token=" + VkApiClient.accessToken);
        // The request carries the FAVE_REQUEST type and the static context set in onCreateView;
        // the last argument is null.
        apiClient.sendRequest(parameters, VkApiClient.RequestType.FAVE_REQUEST,context,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dornemex.videovk.R.layout.fragment_fave_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();
        recyclerView = view.findViewById(com.dornemex.videovk.R.id.my_recycler_view);
        // setHasFixedSize tells RecyclerView that item changes do not resize the view itself, so
        // it can skip a layout pass.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(items);
        recyclerView.setAdapter(adapter);

        return view;
    }
}
