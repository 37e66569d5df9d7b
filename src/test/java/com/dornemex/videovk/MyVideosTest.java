package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.video.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.resetServer();
    }

    @Test
    public void myVideosShowTheServersVideos() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.waitFor(() -> VideoFragment.videoList.size() == 4);
        assertEquals("Sea at sunrise", VideoFragment.videoList.get(0).get("title"));
        assertEquals("02:05", VideoFragment.videoList.get(0).get("duration"));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        assertEquals(4, list.getCount());
    }
}
