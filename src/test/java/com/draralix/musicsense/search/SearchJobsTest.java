package com.draralix.musicsense.search;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import static com.draralix.musicsense.favorites.FavoritesJobsTest.clickDrawerRow;
import static com.draralix.musicsense.favorites.FavoritesJobsTest.openCore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer: Search; suggestions by text in sections, "show more", and clearing the text. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** The names of the suggestion rows, each scrolled into view. */
    private static List<String> shown(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = TestSession.row(rv, i);
            TextView t = vh == null ? null : (TextView) vh.itemView.findViewById(R.id.search_item_name);
            if (t != null) names.add(t.getText().toString());
        }
        return names;
    }

    @Test
    public void typedTextShowsSectionedSuggestionsAndMoreOpensASection() {
        TestSession.signIn("search@example.com", "secret");
        CoreActivity a = openCore();
        assertTrue(clickDrawerRow(a, 6) instanceof SearchActivity);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.queue_recycler_view);
        EditText text = (EditText) a.toolbar.findViewById(R.id.search_music_et);

        // "la": one artist, one genre, seven tracks of which three are shown before "more"
        text.setText("la");
        TestSession.await(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(5, shown(rv).size());
        assertTrue(shown(rv).containsAll(java.util.Arrays.asList("Lantern Hollow", "Classical")));
        TestSession.row(rv, rv.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.search_more_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, shown(rv).size());
        assertTrue(shown(rv).containsAll(java.util.Arrays.asList("Pulse Atlas (Kilo Parade)", "Lantern Song (Hazel & the Pines)",
                "Polaroid Summer (Cardboard Comets)", "Largo Harbour (Aurelia Quartet)", "Late Fare (DJ Overcast)")));

        // the cancel icon clears the text and the list
        a.toolbar.findViewById(R.id.search_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rv.getAdapter().getItemCount());

        // with the session gone a search fails: the list comes back from behind the progress bar, and the user is told
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
        text.setText("la");
        View progress = a.findViewById(R.id.recycler_load_progress);
        TestSession.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }
}
