/*
 * Shows two badge rows, likes and added friends, with counts from UserProfilePreference, and hides
 * a row whose count is zero. updateViews reads the counts at creation and again on each
 * EventActionUpdated from the default EventBus. EventClearNotifCount hides both rows without
 * reading or resetting the stored counts. The view stays subscribed while it exists and is
 * attached, and leaves the bus on detach.
 */
package com.draralix.musicsense.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draralix.musicsense.R;
import com.draralix.musicsense.events.EventActionUpdated;
import com.draralix.musicsense.events.EventClearNotifCount;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

public class ActionNotifView extends LinearLayout {

    @BindView(R.id.notif_friends_add_text)
    FontedTextView mFriendsAddText;
    @BindView(R.id.notif_friends_add)
    LinearLayout mFriendsAdd;
    @BindView(R.id.notif_like_text)
    FontedTextView mLikeText;
    @BindView(R.id.notif_like)
    LinearLayout mLike;

    public ActionNotifView(Context context) {
        super(context);
        init();
    }

    public ActionNotifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionNotifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionNotifView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), R.layout.view_action_notif, this);
        // Binding must follow the inflate, since the four ids live in the inflated children, and
        // it must precede updateViews, which uses those fields.
        ButterKnife.bind(this);
        updateViews();
        // The isRegistered check keeps a view that is constructed and then attached from
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again after a detach, since onDetachedFromWindow left the bus.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registered again when attached again, so a closed screen's view takes no events.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventActionUpdated eventActionUpdated) {
            updateViews();
    }

    /**
     * Only hides the rows; the stored counts remain, so a later EventActionUpdated shows them
     * again if they are still non-zero.
     */
    public void onEvent(EventClearNotifCount clearNotifCount) {
            mLike.setVisibility(GONE);
            mFriendsAdd.setVisibility(GONE);
    }

    private void updateViews() {
        int friendCount = UserProfilePreference.getNotifFriends();
        int likeCount = UserProfilePreference.getNotifLikes();
        // Any non-zero count, negative ones included, shows its row with the number as text.
        if (likeCount != 0) {
            mLike.setVisibility(VISIBLE);
            mLikeText.setText(String.valueOf(likeCount));
        } else {
            mLike.setVisibility(GONE);
        }
        if (friendCount != 0) {
            mFriendsAdd.setVisibility(VISIBLE);
            mFriendsAddText.setText(String.valueOf(friendCount));
        } else {
            mFriendsAdd.setVisibility(GONE);
        }
    }
}
