/*
 * Shows the signed-in user's photo, name, email and cover image, and a tap opens the user's own
 * screen. Every constructor runs initProfile, which registers on the default EventBus, inflates
 * the layout and reads the profile from UserProfilePreference. initView binds and fills the views
 * only once a profile exists: either at once, or after the "me" profile is fetched, stored and
 * initView is posted to the main looper. initView loads the cover and then initPage fills photo,
 * name and email. The profile and the cover URL are static, so all instances share them, and a
 * UserProfileChangedEvent reloads the profile.
 */
package com.draralix.musicsense.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.events.UserProfileChangedEvent;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.social.UserNewActivity;
import com.draralix.musicsense.views.withfont.FontedTextView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class UserProfileHeader extends RelativeLayout {
    /**
     * Passed as the request tag for the email lookup.
     */
    public static final String TAG = UserProfileHeader.class.getName();
    /**
     * Cover URL kept across instances after a Graph API lookup, so later headers load it without
     * another request.
     */
    public static String userProfileImage = null;
    public static final String MAIL = "mail_user";
    /**
     * Static, so every header sees the profile last read or fetched by any instance.
     */
    private static UserProfile userProfile;
    /**
     * Set from UserNewActivity.start on a tap, so onDetachedFromWindow can drop its pending
     * callbacks.
     */
    Handler openFragmentHandler;
    @BindView(R.id.navigation_title_mail)
    FontedTextView mailTextView;
    @BindView(R.id.navigation_title_user_photo)
    RoundedImageView mUserPhoto;
    @BindView(R.id.navigation_title_user_name)
    FontedTextView mTitle;
    @BindView(R.id.navigation_background)
    RelativeLayout mLayout;
    @BindView(R.id.header_image)
    ImageView mImage;
    private Activity activity;

    public UserProfileHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProfile();
    }

    public UserProfileHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProfile();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserProfileHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initProfile();
    }

    public UserProfileHeader(Context context) {
        super(context);
        initProfile();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds the fields, so they stay null until this runs; it must run on the UI thread after
     * inflation. A tap first updates the adapter and collapses the sliding panel if the host is a
     * CoreActivity with a panel, then opens the user screen.
     */
    public void initView() {
        ButterKnife.bind(this);
        mLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof CoreActivity && ((CoreActivity) activity).mSlidingLayout != null) {
                    ((CoreActivity) activity).updateAdapter();
                    ((CoreActivity) activity).mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                openFragmentHandler = UserNewActivity.start(activity);
            }
        });

        // An empty cache starts the Graph API lookup, which fills the cache; a cached URL is
        // loaded directly.
        if (TextUtils.isEmpty(userProfileImage)) {
            getBg();
        } else {
            loadBg(userProfileImage);
        }
        initPage();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initProfile already registers during construction, so this check keeps the first attach
        // from registering a second time.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registered again when attached again, so a closed screen's header takes no events.
        EventBus.getDefault().unregister(this);

        // Removes everything still pending on the handler from the last tap, so none of it runs
        // after the header has left the window.
        if (openFragmentHandler != null) {
            openFragmentHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing without a profile. The photo follows the same rule as the avatar badge: a
     * non-empty picture URL with the cover avatar as placeholder and error image, otherwise the
     * cover avatar itself. The email is read from preferences, and only when none is stored is it
     * requested through getEmailName.
     */
    public void initPage() {
        if (userProfile != null) {
            if (!TextUtils.isEmpty(userProfile.getPicture()))
                Picasso.with(App.get())
                        .load(userProfile.getPicture())
                        .error(userProfile.getCoverAvatar())
                        .placeholder(userProfile.getCoverAvatar())
                        .into(mUserPhoto);
            else
                Picasso.with(App.get())
                        .load(userProfile.getCoverAvatar())
                        .into(mUserPhoto);

            mTitle.setText(userProfile.getName());
           String mail = UserProfilePreference.getMail();
            if(TextUtils.isEmpty(mail)) {
                getEmailName();
            } else {
                mailTextView.setText(mail);
            }
        }
    }

    public void fillView(UserProfile userProfile) {

    }

    /**
     * On success the email is shown and written to preferences, so the next initPage finds it
     * without a request. A missing or empty email field, or an error, leaves the view unchanged.
     */
    public void getEmailName() {
        RequestUtil.Users.withTag(TAG).userInfo(new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                if (responseEntity.has("email")) {
                    String email = responseEntity.get("email").getAsString();
                    if(!TextUtils.isEmpty(email))
                    {
                        mailTextView.setText(email);
                        UserProfilePreference.writeMail(email);
                    }
                }

            }

            @Override
            public void error(String errorCode) {

            }
        });
    }

    /**
     * Re-reads the profile from preferences and ignores the event's contents; a null result leaves
     * the header unchanged.
     */
    public void onEvent(UserProfileChangedEvent userProfileChangedEvent) {
        userProfile = UserProfilePreference.toUserProfile();
        Log.d("MyCoverPage", "userprof");
        if (userProfile != null) {
            Log.d("MyCoverPage", "userprofinit");
            // The views are bound only once a profile was there: after a failed first fetch they
            // are bound now.
            if (mTitle == null) {
                initView();
            } else {
                initPage();
            }
        }
    }

    /**
     * When no profile is stored, the views stay unbound until the fetch succeeds. On error,
     * nothing more happens until a UserProfileChangedEvent brings a profile.
     */
    public void initProfile() {
        Log.d("MY_PROFILE_PRObLEM", " initProfile");
        EventBus.getDefault().register(this);
        inflate(getContext(), R.layout.navigation_title, this);
        userProfile = UserProfilePreference.toUserProfile();
        if (userProfile != null) {
            initView();
        } else {
            Log.d("MY_PROFILE_PRObLEM", " getProfile");
            UserProfile.getProfile("me", new ConnectionCallback<JsonObject>() {
                @Override
                public void success(JsonObject responseEntity) {
                    userProfile = UserProfile.toProfile(responseEntity);
                    UserProfilePreference.getInstance().writeUserProfile(userProfile, true);
                    // initView touches views, so it is posted to the main looper instead of
                    // running on the callback's thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initView();
                        }
                    });
                }

                @Override
                public void error(String errorCode) {

                }
            });
        }
    }

    /**
     * Requests the current user's "cover" field with the current access token, then caches and
     * loads the URL at cover.source. A response without a cover leaves the background as it is,
     * and JSON errors are only printed.
     */
    public void getBg() {
        Bundle params = new Bundle();
        params.putString("fields", "cover");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = response.getJSONObject();
                                if (jsonObject != null && jsonObject.has("cover")) {
                                    JSONObject coverObject = jsonObject.getJSONObject("cover");
                                    userProfileImage = coverObject.getString("source");
                                    loadBg(userProfileImage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * An empty or null URL is skipped, so the header image keeps what it shows.
     */
    public void loadBg(String coverPicUrl) {
        if (!TextUtils.isEmpty(coverPicUrl)) {
            Picasso.with(App.get())
                    .load(coverPicUrl)
                    .into(mImage);
        }
    }

    /**
     * Wraps a loaded bitmap in a BitmapDrawable and sets it as mLayout's background; failures and
     * load starts are ignored.
     */
    Target target = new Target() {

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            BitmapDrawable background = new BitmapDrawable(App.get().getResources(), bitmap);
            // setBackground exists from API 16, so older devices use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                mLayout.setBackground(background);
            } else {
                mLayout.setBackgroundDrawable(background);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    };
}
