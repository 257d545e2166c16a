/*
 * Walks the user's own-profile flow in a signed-in CoreActivity: the drawer header shows the
 * server's name and mail and opens the own UserNewActivity page, whose button opens
 * EditProfileActivity. The photo sheet starts a camera or gallery intent. The test answers each
 * started activity with receiveResult and JPEG files it writes itself, and drives the crop step
 * the same way. Saves are checked on the server through the User helper's calls, then on the
 * screen shown afterwards. The main looper is advanced by hand throughout, since posted and
 * delayed UI work only runs when it moves.
 */
package com.draralix.musicsense.editprofile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.TestSession;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.social.SocialJobsTest.User;
import com.draralix.musicsense.social.UserNewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile: the drawer header and its page, and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobsTest {

    private CoreActivity activity;

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of the view with that id under root; the cast fails if the view is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Chooses a row of the photo sheet (camera or gallery); returns the picker intent the app started. */
    private Intent choose(EditProfileActivity edit, int item) {
        // The sheet is the most recent dialog. The row whose MenuItem id matches is clicked in its
        // AbsListView; if none matches, nothing is clicked and the returned intent can be null.
        assertTrue(edit.getView().findViewById(R.id.edit_page_change_image).performClick());
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView grid = (AbsListView) TestSession.find(sheet.getWindow().getDecorView(), v -> v instanceof AbsListView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == item) grid.performItemClick(null, i, 0);
        }
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Creates parent folders, then writes a 64 by 48 RGB JPEG, so the app's image handling gets a
     * file it can decode.
     */
    private static void jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** The own page, then its edit: A, named on the server, starts the app; the drawer header opens the own page, its button edits. */
    @Test
    public void ownPageFromTheDrawerHeaderThenEditPhotoByCameraOrGalleryWithCropNameAndLocation() throws Exception {
        User a = new User("edit-a@profile.example.com");
        a.call("/users/info/update", "name", "Ay edit-a");
        activity = TestSession.signedInCore("edit-a@profile.example.com", "pw");
        // Child 0 of the drawer list is the header. The wait is needed because the name arrives
        // from the server after the activity starts.
        View header = ((ListView) activity.findViewById(R.id.core_drawer_list)).getChildAt(0);
        TestSession.await(() -> "Ay edit-a".equals(text(header, R.id.navigation_title_user_name))
                && "edit-a@profile.example.com".equals(text(header, R.id.navigation_title_mail)));
        assertTrue(header.findViewById(R.id.navigation_background).performClick());
        // the page opens a second after the drawer starts closing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // TestSession.shown returns the fragment on screen; the cast confirms which page opened.
        UserNewActivity page = (UserNewActivity) TestSession.shown(activity);
        assertEquals("Ay edit-a", text(page.getView(), R.id.social_title));
        // the own page's button edits the profile instead of following
        assertTrue(page.getView().findViewById(R.id.social_follow_button).performClick());
        EditProfileActivity edit = (EditProfileActivity) TestSession.shown(activity);
        assertEquals("Ay edit-a", ((EditText) edit.getView().findViewById(R.id.edit_page_name_et)).getText().toString());

        // the camera writes where it was told; its result starts the square crop
        Intent camera = choose(edit, R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture file the app created in the external cache has a name starting with "photo".
        // A JPEG is written into it before the result is delivered, as a camera would.
        File[] shots = activity.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("photo"));
        jpeg(shots[shots.length - 1]);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertTrue(crop.getComponent().getClassName().endsWith("CropImageActivity"));
        // The crop is cancelled, so the camera path ends here; the picture that gets saved comes
        // from the gallery path below.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);

        // a cancelled gallery starts no crop; a picked picture does, and the cropped one is shown
        Intent gallery = choose(edit, R.id.file);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        // A cancelled pick queues no crop activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        gallery = choose(edit, R.id.file);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        jpeg(picked);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(activity).getNextStartedActivity();
        // The crop is told where to write through EXTRA_OUTPUT. A JPEG is written there, and that
        // same URI is returned as the result.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));

        ((EditText) edit.getView().findViewById(R.id.edit_page_name_et)).setText("Ay edited");
        ((EditText) edit.getView().findViewById(R.id.edit_page_location_et)).setText("Lisbon");
        // The save button sits on the activity's toolbar, not in the edit fragment's view.
        assertTrue(activity.toolbar.findViewById(R.id.save_button).performClick());
        TestSession.await(() -> {
            // Polls the server's profile until the name, the location and a non-empty picture all
            // match, because saving finishes asynchronously.
            JsonObject me = a.call("/music_sense/profile/me").getAsJsonObject("result");
            return me.get("name").getAsString().equals("Ay edited") && me.get("location").getAsString().equals("Lisbon")
                    && !me.get("picture").getAsString().isEmpty();
        });
        // saving goes back to the own page, and the drawer header shows the new name
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(TestSession.shown(activity) instanceof UserNewActivity);
        assertEquals("Ay edited", text(header, R.id.navigation_title_user_name));
    }

    @Test
    public void saveTappedTwiceSavesOnceAndGoesBackOnce() throws Exception {
        User a = new User("edit-twice@profile.example.com");
        activity = TestSession.signedInCore("edit-twice@profile.example.com", "pw");
        EditProfileActivity.start(activity, "");
        EditProfileActivity edit = (EditProfileActivity) TestSession.shown(activity);
        ((EditText) edit.getView().findViewById(R.id.edit_page_name_et)).setText("Twice");
        // Toasts are counted before the taps, so exactly one more afterwards shows the second tap
        // started no second save.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(activity.toolbar.findViewById(R.id.save_button).performClick());
        // Only the effect of the second tap is checked, not its return value.
        activity.toolbar.findViewById(R.id.save_button).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        TestSession.await(() -> a.call("/music_sense/profile/me").getAsJsonObject("result").get("name").getAsString().equals("Twice"));
        // A second of looper time lets the back navigation run. Landing on QueueActivity with the
        // activity not finishing shows it went back only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(TestSession.shown(activity) instanceof QueueActivity);
        assertFalse(activity.isFinishing());
    }
}
