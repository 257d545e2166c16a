package com.draralix.musicsense;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.search.SearchActivity;
import com.draralix.musicsense.settings.SettingsFragment;
import com.draralix.musicsense.social.SocialMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    /** A signed-in session: the stub server's cookie in the app's cookie store. */
    @Before
    public void signIn() {
        TestSession.signIn("core@example.com", "secret");
    }

    private static Fragment shown(CoreActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_core_main_content);
    }

    private static Fragment clickRow(CoreActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.core_drawer_list);
        assertTrue(list.performItemClick(null, position, 0));
        return shown(activity);
    }

    private static void assertSocialPage(Fragment fragment, int page) {
        assertTrue(fragment instanceof SocialMainActivity);
        assertEquals(page, ((ViewPager) fragment.getView().findViewById(R.id.tabs_view_pager)).getCurrentItem());
    }

    @Test
    public void startsSignedInAndEachDrawerRowOpensItsScreen() {
        CoreActivity activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
        assertTrue(shown(activity) instanceof QueueActivity);

        // list positions: the profile header is 0, the seven rows follow
        assertTrue(clickRow(activity, 2) instanceof FavoritesActivity);
        assertTrue(clickRow(activity, 1) instanceof QueueActivity);
        assertSocialPage(clickRow(activity, 3), 0);
        assertSocialPage(clickRow(activity, 4), 1);
        assertSocialPage(clickRow(activity, 5), 2);
        assertTrue(clickRow(activity, 6) instanceof SearchActivity);
        assertTrue(clickRow(activity, 7) instanceof SettingsFragment);
        // a row opened from another screen starts the social screen on its page
        assertSocialPage(clickRow(activity, 4), 1);
    }
}
