/*
 * Tests the main screen's navigation drawer under Robolectric. One test signs in, checks that the
 * queue screen comes first, then clicks each drawer row and checks the screen it shows and, for
 * the three social rows, the pager page. The other starts with no session on a short screen,
 * updates the header through the profile preference and an EventBus event, scrolls the list both
 * ways while checking each row's layout, taps a navigation item once, and after destroying the
 * activity checks that the header and the badge view have left the EventBus.
 */
package com.draralix.musicsense;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draralix.musicsense.events.UserProfileChangedEvent;
import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.search.SearchActivity;
import com.draralix.musicsense.settings.SettingsFragment;
import com.draralix.musicsense.social.SocialMainActivity;
import com.draralix.musicsense.views.ActionNotifView;
import com.draralix.musicsense.views.FocusableRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.clickDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    private static void assertSocialPage(Fragment fragment, int page) {
        assertTrue(fragment instanceof SocialMainActivity);
        // page is the index of the current tab of the social screen's view pager.
        assertEquals(page, ((ViewPager) fragment.getView().findViewById(R.id.tabs_view_pager)).getCurrentItem());
    }

    @Test
    public void startsSignedInAndEachDrawerRowOpensItsScreen() {
        CoreActivity activity = TestSession.signedInCore("core@example.com", "secret");
        assertTrue(TestSession.shown(activity) instanceof QueueActivity);

        // list positions: the profile header is 0, the seven rows follow
        assertTrue(clickDrawerRow(activity, 2) instanceof FavoritesActivity);
        assertTrue(clickDrawerRow(activity, 1) instanceof QueueActivity);
        // Rows 3 to 5 all open the social screen, each on its own page, 0 to 2.
        assertSocialPage(clickDrawerRow(activity, 3), 0);
        assertSocialPage(clickDrawerRow(activity, 4), 1);
        assertSocialPage(clickDrawerRow(activity, 5), 2);
        assertTrue(clickDrawerRow(activity, 6) instanceof SearchActivity);
        assertTrue(clickDrawerRow(activity, 7) instanceof SettingsFragment);
        // a row opened from another screen starts the social screen on its page
        assertSocialPage(clickDrawerRow(activity, 4), 1);
    }

    /** Scrolls the drawer's list as a finger would; each row shown has the layout of its list position. */
    private static View scrollDrawer(ListView list, int dy) {
        // Scrolls in steps of 20 px, so a distance that is not a multiple of 20 goes one step
        // further: 400 gives 20 steps, 30 gives 2 steps, 40 px.
        for (int i = 0; i < Math.abs(dy); i += 20) {
            list.scrollListBy(Integer.signum(dy) * 20);
            for (int c = 0; c < list.getChildCount(); c++) {
                // Checks after each step, for every visible child, against its list position: rows
                // 1 to 3 carry playing_from, and only row 4 holds an ActionNotifView.
                int position = list.getFirstVisiblePosition() + c;
                assertEquals(position >= 1 && position <= 3, list.getChildAt(c).findViewById(R.id.playing_from) != null);
                assertEquals(position == 4, TestSession.find(list.getChildAt(c), v -> v instanceof ActionNotifView) != null);
            }
        }
        // A child's index is its position minus the first visible position, so this returns row
        // 4's view, or null when row 4 is off screen.
        return list.getChildAt(4 - list.getFirstVisiblePosition());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void drawerHeaderRowsAndItemsThroughAnOfflineStartScrollingATapAndTheEnd() {
        // offline at the start: the header's profile request fails, then the profile is edited
        ActivityController<CoreActivity> core = Robolectric.buildActivity(CoreActivity.class).setup();
        ListView list = (ListView) core.get().findViewById(R.id.core_drawer_list);
        // The header row is the list's first child once setup has laid the list out.
        View header = list.getChildAt(0);
        UserProfile profile = new UserProfile();
        profile.setId("u-offline");
        profile.setName("Ay offline");
        UserProfilePreference.getInstance().writeUserProfile(profile, true);
        // The header shows the new name only because it is subscribed and rereads the profile on
        // this event.
        EventBus.getDefault().post(new UserProfileChangedEvent());
        assertEquals("Ay offline", ((TextView) header.findViewById(R.id.navigation_title_user_name)).getText().toString());

        // on a small screen, rows scrolled in are made from recycled rows of their own layout
        ActionNotifView badges = (ActionNotifView) TestSession.find(scrollDrawer(list, 400), v -> v instanceof ActionNotifView);
        // Scrolling back checks again the rows that come back into view.
        scrollDrawer(list, -400);

        // a navigation item tapped once acts once
        FocusableRelativeLayout item = new FocusableRelativeLayout(core.get());
        LayoutInflater.from(core.get()).inflate(R.layout.navigation_main_item, item, true);
        item.setTag("fav");
        // A one-element array lets the lambda count clicks.
        int[] clicks = {0};
        item.setOnClickListener(v -> clicks[0]++);
        // Adding the item to the activity lays it out at 200 by 100, so the touch at (10, 10)
        // lands inside it.
        core.get().addContentView(item, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the down time, so the item sees them as one gesture.
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, 10, 0);
            item.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs anything posted during the up event, such as a click, before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);

        // the ended screen's views no longer take events
        core.pause().stop().destroy();
        // The header was registered with the EventBus while the screen lived; destroying the
        // activity must unregister it.
        assertFalse(EventBus.getDefault().isRegistered(header));
        assertFalse(EventBus.getDefault().isRegistered(badges));
    }
}
