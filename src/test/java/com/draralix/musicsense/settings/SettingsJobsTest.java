/*
 * Robolectric tests drive the Settings screen, which drawer row 7 opens: its cache size radio
 * rows, the toolbar save button and the clear-data row. Each test signs in, opens the core
 * activity through helpers shared with FavoritesJobsTest, taps rows, then checks the outcome in
 * the stored cache size, the folder limit, toasts or the download folder.
 */
package com.draralix.musicsense.settings;

import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.settings.holders.SettingsHolderRadio;
import com.draralix.musicsense.util.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.draralix.cashefolder.FolderManipulator;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.clickDrawerRow;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.endServices;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.favAdd;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.localFavs;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.openCore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Drawer: Settings; the cache size rows and the clear-data row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs after every test, pass or fail, so each one ends through the shared endServices helper.
     */
    @After
    public void endProcess() {
        endServices();
    }

    /**
     * Gives the holder at a position of the settings list; in these tests rows 1 to 3 are the 128,
     * 256 and 512 MB sizes, and row 7 clears data.
     */
    private static RecyclerView.ViewHolder row(CoreActivity a, int position) {
        return TestSession.row((RecyclerView) a.findViewById(R.id.settings_recycler), position);
    }

    @Test
    public void pickingAnotherCacheSizeAndSavingSetsTheLimit() {
        TestSession.signIn("set-cache@example.com", "secret");
        CoreActivity a = openCore();
        assertTrue(clickDrawerRow(a, 7) instanceof SettingsFragment);
        // 512 MB, the default, is checked; picking it again offers no save
        assertTrue(((RadioButton) row(a, 3).itemView.findViewById(R.id.settings_radio_button)).isChecked());
        // Tapping the size that is already stored is no change, so the save button must stay
        // absent.
        row(a, 3).itemView.performClick();
        assertNull(a.toolbar.findViewById(R.id.save_button));

        row(a, 2).itemView.performClick();
        assertFalse(((RadioButton) row(a, 3).itemView.findViewById(R.id.settings_radio_button)).isChecked());
        a.toolbar.findViewById(R.id.save_button).performClick();
        // The size is kept in megabytes, while the folder limit is in bytes: 256 * 1024 * 1024 =
        // 268435456.
        assertEquals(256, new CacheUtil().getCacheSize());
        assertEquals(256L * 1024 * 1024, FolderManipulator.MAXSIZE);
        assertEquals(a.getString(R.string.cache_size_changed), ShadowToast.getTextOfLatestToast());
        assertNull(a.toolbar.findViewById(R.id.save_button));
    }

    @Test
    public void clearDataDeletesDownloadsAndMarksThemNotDownloaded() {
        TestSession.signIn("set-clear@example.com", "secret");
        favAdd("s10");
        CoreActivity a = openCore();
        App.getFavoritesManager().getFavorites(null, false);
        File mp3 = new File(App.MAIN_FOLDER_PATH, "s10.mp3");
        // Waits until the favourite has downloaded, is marked SUCCESS and is over 500 bytes, so
        // the clear has a real file to delete.
        TestSession.await(() -> "SUCCESS".equals(localFavs().get("s10")) && mp3.length() > 500);
        assertTrue(clickDrawerRow(a, 7) instanceof SettingsFragment);

        row(a, 7).itemView.performClick();
        // Clearing must both empty the main folder and reset the favourite's download state, so a
        // later sync can fetch it again.
        TestSession.await(() -> new File(App.MAIN_FOLDER_PATH).list().length == 0 && "NOT_STARTED".equals(localFavs().get("s10")));
    }

    /** Scrolls the list as a finger would; each size row shown is checked only if it is the chosen size. */
    private static void scroll(CoreActivity a, int dy, int chosen) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.settings_recycler);
        // Moves 20 pixels per step, for example dy = 600 gives 30 steps downward, and checks every
        // visible size row after each step, because rows are rebound to other sizes as they scroll
        // in.
        for (int i = 0; i < Math.abs(dy); i += 20) {
            list.scrollBy(0, Integer.signum(dy) * 20);
            for (int c = 0; c < list.getChildCount(); c++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(c));
                if (h instanceof SettingsHolderRadio) {
                    assertEquals(((SettingsHolderRadio) h).cacheSize == chosen, ((SettingsHolderRadio) h).mRadioButton.isChecked());
                }
            }
        }
    }

    /**
     * The 200dp-tall screen keeps some size rows off screen, so scrolling makes the list recycle
     * their holders.
     */
    @Test
    @Config(qualifiers = "h200dp")
    public void theChosenSizeStaysCheckedAndSavableThroughTapsScrollingAndComingBack() {
        TestSession.signIn("set-keep@example.com", "secret");
        CoreActivity a = openCore();
        assertTrue(clickDrawerRow(a, 7) instanceof SettingsFragment);
        // the chosen size's own button tapped again keeps it checked
        RadioButton stored = (RadioButton) row(a, 3).itemView.findViewById(R.id.settings_radio_button);
        // performClick returns true only when a listener took the tap.
        assertTrue(stored.performClick());
        assertTrue(stored.isChecked());

        // on a small screen rows are rebound to other sizes: only the chosen one shows checked, and it is saved
        row(a, 1).itemView.performClick();
        // Picks 128 through row 1, then checks it stays the only checked row through a scroll
        // down, a save and a scroll back up.
        scroll(a, 600, 128);
        a.toolbar.findViewById(R.id.save_button).performClick();
        assertEquals(128, new CacheUtil().getCacheSize());
        scroll(a, -600, 128);

        // a pick left unsaved for another screen: back on settings, a new pick can be saved
        row(a, 2).itemView.performClick();
        // Leaves the screen with 256 picked but not saved; after going back, a new pick must still
        // bring up the save button.
        assertTrue(clickDrawerRow(a, 1) instanceof QueueActivity);
        a.onBackPressed();
        assertTrue(TestSession.shown(a) instanceof SettingsFragment);
        row(a, 4).itemView.performClick();
        assertNotNull(a.toolbar.findViewById(R.id.save_button));
    }
}
