/*
 * Hosts search results in a vertical RecyclerView backed by the static items list through
 * SearchVideoAdapter. Unlike the favourites and news fragments, it sends no request when its view
 * is created. onViewCreated only resets the lists, VideoLoader.offset and
 * MyVideoAdapter.loadingMore, so a new search starts from an empty list at offset 0.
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

import app.ui.albums.MyVideoAdapter;

import app.video.core.ui.adapter.SearchVideoAdapter;

import com.dornemex.videovk.ApplicationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchVideoFragment extends Fragment {
    /**
     * Public static, so these are shared by every instance and survive view re-creation, which is
     * why onViewCreated empties them.
     */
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
        Log.i("VideoVKApp","VideoFragment: " + "onViewCreated");
        items.clear();
        pendingItems.clear();
        VideoLoader.offset = 0;
        // This is a static flag on MyVideoAdapter; it is put back to false whenever a new search
        // view appears.
        MyVideoAdapter.loadingMore = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dornemex.videovk.R.layout.fragment_search_video, container, false);
        context = ApplicationActivity.context;
        activity = (AppCompatActivity) getActivity();
        recyclerView = view.findViewById(com.dornemex.videovk.R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchVideoAdapter(items);
        recyclerView.setAdapter(adapter);

        return view;
    }
}
