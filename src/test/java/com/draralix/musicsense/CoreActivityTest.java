package com.draralix.musicsense;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.draralix.musicsense.favorites.FavoritesActivity;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.search.SearchActivity;
import com.draralix.musicsense.settings.SettingsFragment;
import com.draralix.musicsense.social.SocialMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.clickDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    private static void assertSocialPage(Fragment fragment, int page) {
        assertTrue(fragment instanceof SocialMainActivity);
        assertEquals(page, ((ViewPager) fragment.getView().findViewById(R.id.tabs_view_pager)).getCurrentItem());
    }

    @Test
    public void startsSignedInAndEachDrawerRowOpensItsScreen() {
        CoreActivity activity = TestSession.signedInCore("core@example.com", "secret");
        assertTrue(TestSession.shown(activity) instanceof QueueActivity);

        // list positions: the profile header is 0, the seven rows follow
        assertTrue(clickDrawerRow(activity, 2) instanceof FavoritesActivity);
        assertTrue(clickDrawerRow(activity, 1) instanceof QueueActivity);
        assertSocialPage(clickDrawerRow(activity, 3), 0);
        assertSocialPage(clickDrawerRow(activity, 4), 1);
        assertSocialPage(clickDrawerRow(activity, 5), 2);
        assertTrue(clickDrawerRow(activity, 6) instanceof SearchActivity);
        assertTrue(clickDrawerRow(activity, 7) instanceof SettingsFragment);
        // a row opened from another screen starts the social screen on its page
        assertSocialPage(clickDrawerRow(activity, 4), 1);
    }
}
