/*
 * Shows a small clickable badge for the source of the current playback, and a click leads back to
 * that source. A host calls setActivity, then initFrom whenever playback changes. initFrom reads
 * the current playing object and the static playing-from status from PlayerController, picks one
 * of the two image views, loads it with Picasso and installs a matching click listener. Both
 * listeners collapse the host's panel and close its left drawer. After a delay they post a sticky
 * scroll event on the default EventBus and open the matching screen.
 */
package com.draralix.musicsense.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.events.EventFromMessage;
import com.draralix.musicsense.events.NewsScrollToPositionEvent;
import com.draralix.musicsense.events.UserScrollToPositionEvent;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.social.SocialMainActivity;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.views.tabstrip.MatrixGenerator;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Badge showing where current playback came from. It shows the user's avatar when the playing
 * object is a UserProfile, and a tinted news icon when playing from social. In every
 * other case the view is made invisible.
 */
public class PlayingFromView extends RelativeLayout {

    /**
     * Bound in initView; it shows the user's avatar and is made invisible in the social case.
     */
    @BindView(R.id.from_image)
    RoundedImageView fromImage;
    @BindView(R.id.from_image_home)
    ImageView mFromImageHome;
    /**
     * Held weakly so the badge does not keep the host activity alive. The click listeners
     * dereference it, so setActivity must be called before a click can reach them.
     */
    private WeakReference<CoreActivity> activity;

    public PlayingFromView(Context context) {
        super(context);
        initView();
    }

    public PlayingFromView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PlayingFromView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayingFromView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setActivity(CoreActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Every constructor ends here: it inflates the layout into this view and binds both image
     * fields, so they are set once construction finishes.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_playing_from_same, this);
        ButterKnife.bind(this);
    }

    public void onEvent(EventFromMessage eventFromMessage) {
    }

    /**
     * With no PlayerController nothing changes, and the badge keeps its previous visibility and
     * listener. A UserProfile playing object takes precedence over the social status, and the
     * badge is made invisible only when neither applies.
     */
    public void initFrom() {
        PlayerController playerController = App.getPlayerController();
        if (playerController != null) {
            setVisibility(View.VISIBLE);
            final Object playingObject = playerController.getCurrentPlayingObject();
            final UserProfile userInfo;
            if (playingObject != null && playingObject instanceof UserProfile) {
                userInfo = (UserProfile) playingObject;
                mFromImageHome.setVisibility(View.GONE);
                fromImage.setVisibility(View.VISIBLE);
                // A non-empty picture URL is loaded with the cover avatar as placeholder and error
                // image; without one, the cover avatar itself is loaded.
                if (!TextUtils.isEmpty(userInfo.getPicture()))
                    Picasso.with(App.get().getApplicationContext())
                            .load(userInfo.getPicture())
                            .placeholder(userInfo.getCoverAvatar())
                            .error(userInfo.getCoverAvatar())
                            .into(fromImage);
                else
                    Picasso.with(App.get())
                            .load(userInfo.getCoverAvatar())
                            .into(fromImage);

                // Each call replaces the previous listener. userInfo is captured, so a click opens
                // the profile that was playing when initFrom ran, even if playback has changed
                // since.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.get() != null) {
                            activity.get().collapsePanel();
                            activity.get().mDrawer.closeDrawer(Gravity.LEFT);
                            // The Handler uses the UI thread that runs onClick, so the event and
                            // the activity start come 300 ms after the panel and drawer calls. The
                            // event is sticky, so a subscriber that registers after the post still
                            // receives it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UserScrollToPositionEvent toPositionEvent = new UserScrollToPositionEvent();
                                    EventBus.getDefault().postSticky(toPositionEvent);
                                    UserNewActivity.start(activity.get(), userInfo.getId(), false);
                                }
                            }, 300);
                        }
                    }
                });
            } else if (PlayerController.getPlayingFromStatus() == PlayerController.PLAYING_FROM_SOCIAL) {
                setVisibility(View.VISIBLE);
                mFromImageHome.setVisibility(View.VISIBLE);
                fromImage.setVisibility(View.INVISIBLE);
                // The news icon is tinted through a color matrix built from a fixed color. The
                // filter is set on the ImageView before the load and stays on it when the drawable
                // arrives.
                MatrixGenerator generator = new MatrixGenerator();
                ColorMatrixColorFilter colorFilter = generator.generateMatrix(Color.parseColor("#ff404f"));
                mFromImageHome.setColorFilter(colorFilter);
                Picasso.with(App.get())
                        .load(R.drawable.ic_action_news)
                        .into(mFromImageHome);

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.get() != null) {
                            activity.get().collapsePanel();
                            activity.get().mDrawer.closeDrawer(Gravity.LEFT);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NewsScrollToPositionEvent toPositionEvent = new NewsScrollToPositionEvent();
                                    // This follows the same delayed, sticky pattern as the user
                                    // branch, but it posts the news scroll event and opens the
                                    // social main screen.
                                    EventBus.getDefault().postSticky(toPositionEvent);
                                    SocialMainActivity.start(activity.get());
                                }
                            }, 300);
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                setVisibility(View.INVISIBLE);
            }
        }
    }
}
