/*
 * Drives the signed-in app under Robolectric from the navigation drawer into the friends, groups
 * and stories screens, and checks the rows that land in each screen's static lists. Each test
 * opens a drawer item, waits for a list to fill, then clicks its first row; the friends and groups
 * tests then select the second tab and open the first album. Every check reads static fields on
 * the fragments and on ApplicationActivity, so each click must come after the wait that proves its
 * list is filled.
 */
package com.dornemex.videovk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.download.VideoLoader;
import app.download.VkApiClient;
import app.friends.ui.FriendsFragment;
import app.friends.ui.albums.AlbumsFragment;
import app.friends.ui.albums.FriendAlbumsVideoFragment;
import app.friends.ui.albums.FriendVideoFragment;
import app.groups.GroupsFragment;
import app.groups.albums.GroupAlbumsFragment;
import app.groups.albums.GroupAlbumsVideoFragment;
import app.groups.albums.GroupVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.friends.StoriesVideoFragment;

@RunWith(RobolectricTestRunner.class)
public class FriendsGroupsStoriesTest {
    /**
     * Runs before every test, since each test below reads rows the app loads after it is signed
     * in.
     */
    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void friendVideosAlbumsAndAnAlbum() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.openDrawerItem(activity, R.id.nav_friends);
        // Waiting on the list size, not asserting at once, lets the load finish before the click
        // below; clicking an empty list would open nothing.
        AppTestSupport.waitFor(() -> FriendsFragment.friendsData.size() == 2);
        assertEquals("Anna", FriendsFragment.friendsData.get(0).get("first_name"));
        // A null view with position 0 opens the first friend, Anna, whose videos then fill
        // FriendVideoFragment.videoList.
        FriendsFragment.friendsListView.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> FriendVideoFragment.videoList.size() == 2);
        assertEquals("Anna's garden", FriendVideoFragment.videoList.get(0).get("title"));
        // currentSource marks the screen the activity shows, and it must be FriendVideo once a
        // friend is opened.
        assertEquals(ApplicationActivity.Section.FriendVideo, ApplicationActivity.currentSource);

        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Tab index 1 is the albums tab; the wait for its single album guards the click on row 0.
        AppTestSupport.waitFor(() -> AlbumsFragment.albumsData.size() == 1);
        AlbumsFragment.albumsListView.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> FriendAlbumsVideoFragment.videoItems.size() == 1);
        assertEquals("Anna's cat", FriendAlbumsVideoFragment.videoItems.get(0).get("title"));
    }

    @Test
    public void groupVideosAlbumsAndAnAlbum() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.openDrawerItem(activity, R.id.nav_groups);
        AppTestSupport.waitFor(() -> GroupsFragment.groups.size() == 2);
        assertEquals("Travel club", GroupsFragment.groups.get(0).get("textItem"));
        // An answer without items adds no rows.
        VideoLoader.parseResponse("{\"response\":{\"count\":0}}", VkApiClient.RequestType.GROUPS_REQUEST, null);
        assertEquals(2, GroupsFragment.groups.size());
        // Opening the first group, Travel club, fills GroupVideoFragment.videos with that group's
        // two videos.
        GroupsFragment.groupsListView.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> GroupVideoFragment.videos.size() == 2);
        assertEquals("Travel club: Alps", GroupVideoFragment.videos.get(0).get("title"));

        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        AppTestSupport.waitFor(() -> GroupAlbumsFragment.albums.size() == 1);
        GroupAlbumsFragment.albumsListView.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> GroupAlbumsVideoFragment.videos.size() == 1);
        assertEquals("Travel club: Alps", GroupAlbumsVideoFragment.videos.get(0).get("title"));
        // Opening an album inside a group moves currentSource to GroupAlbumsVideo, which the back
        // step below must undo.
        assertEquals(ApplicationActivity.Section.GroupAlbumsVideo, ApplicationActivity.currentSource);

        // Back shows the group's videos again.
        activity.onBackPressed();
        // idle is called before reading state so the back navigation has settled.
        AppTestSupport.idle();
        assertEquals(ApplicationActivity.Section.GroupVideo, ApplicationActivity.currentSource);
        RecyclerView shown = activity.findViewById(R.id.my_recycler_view);
        assertTrue(shown.isShown());
        // Two rows again, the same count the group's video list held before the album was opened.
        assertEquals(2, shown.getCount());
        assertTrue(shown.getChildCount() > 0);
    }

    @Test
    public void storiesOfAFriend() {
        ApplicationActivity activity = AppTestSupport.startSignedIn();
        AppTestSupport.openDrawerItem(activity, R.id.nav_stories);
        // This is ui.friends.FriendsFragment, a different class from the
        // app.friends.ui.FriendsFragment imported above; the stories screen lists friends through
        // it.
        AppTestSupport.waitFor(() -> ui.friends.FriendsFragment.friendsData.size() == 2);
        ui.friends.FriendsFragment.friendsListView.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> StoriesVideoFragment.albumStoriesList.size() == 1);
        assertEquals("Anna's cat", StoriesVideoFragment.albumStoriesList.get(0).get("title"));
        // Story rows carry a url_1080 field, which none of the other screens' checks in this class
        // read.
        assertEquals("https://vkvd.userapi.com/2_202.1080.mp4", StoriesVideoFragment.albumStoriesList.get(0).get("url_1080"));

        activity.onBackPressed();
        AppTestSupport.idle();
        // Back from a friend's stories must leave currentSource at Stories, not at a friends
        // section.
        assertEquals(ApplicationActivity.Section.Stories, ApplicationActivity.currentSource);
    }
}
