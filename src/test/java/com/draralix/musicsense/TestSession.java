package com.draralix.musicsense;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.HttpCookie;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import ru.draralix.playercore.PlayerService;
import stubserver.StubServer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a signed-in session against the stub server (started by host.TestHostPlugin before each
 * App), and waiting for the app's background work (requests run on RequestUtil's worker threads and post
 * back to the main looper).
 */
public final class TestSession {
    private TestSession() {
    }

    /** Signs in (a new e-mail registers) through the app's own request; the cookie lands in its store. */
    public static JsonObject signIn(String email, String password) {
        JsonObject reply = request(cb -> RequestUtil.Users.withTag("test").login(email, password, cb));
        assertTrue("no session cookie", isSignedIn());
        return reply;
    }

    /** Signs in and starts the hub, as the launcher flow ends in it. */
    public static CoreActivity signedInCore(String email, String password) {
        signIn(email, password);
        CoreActivity activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the hub shows once the main looper has run. */
    public static Fragment shown(CoreActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_core_main_content);
    }

    /** Runs one of the app's requests and waits for its reply, which must not be an error. */
    public static JsonObject request(Consumer<ConnectionCallback<JsonObject>> call) {
        final JsonObject[] reply = {null};
        final String[] error = {null};
        call.accept(new ConnectionCallback<JsonObject>() {
            public void success(JsonObject r) { reply[0] = r; }
            public void error(String e) { error[0] = e; }
        });
        await(() -> reply[0] != null || error[0] != null);
        assertNull("request failed", error[0]);
        return reply[0];
    }

    public static boolean isSignedIn() {
        for (HttpCookie cookie : App.getHttpCookies()) {
            if (cookie.getName().equalsIgnoreCase(StubServer.COOKIE)) {
                return true;
            }
        }
        return false;
    }

    /** Creates the player service, as BaseActivity's start makes it. */
    public static ServiceController<PlayerService> startPlayer() {
        return Robolectric.buildService(PlayerService.class).create();
    }

    /** The first view under root (root included) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The row at this adapter position, scrolled into view. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The row at this adapter position of a list laid out tall enough to hold every row (a pager's page, say). */
    public static RecyclerView.ViewHolder rowOfAll(RecyclerView list, int position) {
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the main looper and waits (30 s at most) until the condition holds; a throw counts as not yet. */
    public static void await(Callable<Boolean> condition) {
        await(0, condition);
    }

    /** The same with the clock moving stepMs each round, for screens that animate or wait on timers. */
    public static void await(long stepMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting", last);
    }
}
