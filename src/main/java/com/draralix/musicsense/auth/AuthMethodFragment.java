/*
 * Shows the screen for choosing email or Facebook sign-in, or skips it when an auth cookie is
 * already stored. onCreateView binds the views, gives the hosting AuthActivity a fresh Facebook
 * CallbackManager and then calls permissionCheck. From there checkIsAuthorized runs either at once
 * or from onRequestPermissionsResult. It either opens CoreActivity after a delay or plays the
 * intro animation that reveals the login buttons. Button taps go to the host through
 * AuthFragmentCallback, which onAttach stores. The host must therefore be an AuthActivity that
 * also implements FacebookCallback<LoginResult> and AuthFragmentCallback, or one of the casts
 * throws.
 */
package com.draralix.musicsense.auth;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.AnimationUtil;
import com.draralix.musicsense.util.PermissionHelper;
import com.draralix.musicsense.util.animation.PulseAnimation;

import java.net.HttpCookie;
import java.util.List;

public class AuthMethodFragment extends SurfaceFragment {


    public static final String TAG = AuthMethodFragment.class.getSimpleName();

    /**
     * Logo view: it starts shifted down by auth_start_translation_y, and startAnimation moves it
     * upward.
     */
    @BindView(R.id.auth_logo)
    View mLogo;

    @BindView(R.id.auth_login_w_email)
    View loginWithEmailBtn;

    /**
     * Holds the login buttons; startAnimation keeps it hidden and transparent until its fade-in
     * starts.
     */
    @BindView(R.id.button_layout)
    View mButtonContainer;


    @BindView(R.id.auth_login_w_facebook)
    RelativeLayout loginWithFacebookBtn;


    private AuthFragmentCallback mCallback;
    /**
     * Length in milliseconds of each of the two animations run in sequence by startAnimation.
     */
    private static final int ANIM_DURATION = 700;
    PulseAnimation animation;

    /**
     * Inflated layout that onCreateView returns to the framework.
     */
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsHelper.changeScreenFragment(this);
        root = inflater.inflate(R.layout.fragment_auth_method, container, false);
        ButterKnife.bind(this, root);
        animation = new PulseAnimation();

        ((AuthActivity) getActivity()).callbackManager = CallbackManager.Factory.create();

        // The Facebook button has no @OnClick binding, so its listener is attached here by hand.
        loginWithFacebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoginWithFacebook();
            }
        });

        // The login callback is registered only when no auth cookie exists, because an authorized
        // user is sent on to CoreActivity. The cast throws ClassCastException if the host does not
        // implement FacebookCallback<LoginResult>.
        if (!isAuthorized()) {
            LoginManager.getInstance().registerCallback(((AuthActivity) getActivity()).callbackManager,
                    (FacebookCallback<LoginResult>) getActivity());
        }

        // The superclass result is discarded; this fragment's own root is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);
        permissionCheck();


        // The logo starts below its resting place, and it stays there if the authorized path is
        // taken.
        mLogo.setTranslationY(getResources().
                getDimensionPixelSize(R.dimen.auth_start_translation_y));


        return root;
    }

    public void permissionCheck() {
        // Runtime permissions are requested only above API 22; older devices go straight to the
        // authorization check.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean isPermissionRequested = PermissionHelper.checkPermissions(getActivity(), this,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // A true result leaves the authorization check to onRequestPermissionsResult.
            if (!isPermissionRequested) {
                checkIsAuthorized();
            }
        } else {
            checkIsAuthorized();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Google API client is built only when no location listener exists yet. The check
        // below then runs whatever the request code or grant results are.
        if (App.getGoogleApiLocationListener() == null) {
            App.get().buildGoogleApiClient();
        }
        checkIsAuthorized();
    }

    private void checkIsAuthorized() {
        if (isAuthorized()) {
            launchNextActivity();
        } else {
            startAnimation();
        }
    }

    /**
     * Waits 2000 ms on the main looper, then starts favorites sync and opens CoreActivity. The
     * getActivity null check covers the fragment being detached during that wait. Exceptions are
     * only logged to Crashlytics, so a failure leaves the user on this screen.
     */
    private void launchNextActivity() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() != null) {
                            App.getFavoritesSyncService().start();
                            Log.d("StartActivityCore", "launchNextActivity");
                            Intent intent = new Intent(getActivity(), CoreActivity.class);
                            // A push's ID_EXTRA goes on to the hub, which opens that user's page.
                            intent.putExtras(getActivity().getIntent());
                            // CLEAR_TASK with NEW_TASK empties the current task, so Back from
                            // CoreActivity does not return to the auth screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }catch (Exception e){
                        Crashlytics.logException(e);
                    }
                }
            }, 2000);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }


    /**
     * Authorized means any stored cookie is named "tentracksauth", ignoring case. Its value and
     * expiry are not checked. An empty cookie list gives false.
     */
    private boolean isAuthorized() {
        List<HttpCookie> cookies = App.getHttpCookies();
        boolean hasAuth = false;
        for (int i = 0; i < cookies.size(); i++) {
            if (cookies.get(i).getName().equalsIgnoreCase("tentracksauth")) {
                hasAuth = true;
                break;
            }
        }
        return hasAuth;
    }


    /**
     * Resets the views, then after the start delay moves the logo up by y over 700 ms and fades
     * the buttons in over another 700 ms. The timeline from start() is: logo moves at 1500 ms,
     * fade starts at 2200 ms, and everything ends at 2900 ms. Playback of the inherited
     * mediaPlayer is scheduled for 1500 ms as well.
     */
    public void startAnimation() {
        mButtonContainer.setAlpha(0.0f);
        mButtonContainer.setVisibility(View.GONE);
        mLogo.setTranslationY(0.0f);

        float y = getResources().getDimensionPixelOffset(R.dimen.auth_start_translation_y);

        final AnimatorSet set = new AnimatorSet();
        set.setStartDelay(ANIM_DURATION);

        // The logo ends at -y from its rest position, which is y above it.
        ObjectAnimator animMove = ObjectAnimator.ofFloat(mLogo, View.TRANSLATION_Y, 0.0f - y);
        animMove.setDuration(ANIM_DURATION);


        ObjectAnimator animShow = ObjectAnimator.ofFloat(mButtonContainer, View.ALPHA, 1.0f);
        animShow.setDuration(ANIM_DURATION);
        // The container is GONE until the fade actually begins, so it takes no layout space during
        // the logo move.
        animShow.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mButtonContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Handler handler = new Handler(Looper.getMainLooper());


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Playback is attempted only if a player exists, and any exception from start() is
                // swallowed.
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.start();
                    }catch (Exception e){}

                }
            }
        }, 1500);


        set.playSequentially(animMove, animShow);

        // This replaces the earlier ANIM_DURATION delay, so the set starts 1500 ms after start(),
        // in step with the player.
        set.setStartDelay(1500);
        set.start();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Stores the host as the target for button taps; a host without the interface fails
            // here with a descriptive ClassCastException.
            mCallback = (AuthFragmentCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AuthFragmentCallback");
        }
    }

    @OnClick(R.id.auth_login_w_email)
    void doLoginWithEmail() {
        // The pulse plays even when no callback is set.
        AnimationUtil.playClickPulseAnimation(loginWithEmailBtn);
        if (mCallback != null) {
            mCallback.moveToLoginWithEmail();
        }
    }

    void doLoginWithFacebook() {
        AnimationUtil.playClickPulseAnimation(loginWithFacebookBtn);
        if (mCallback != null) {
            // The analytics event is sent only when a callback is present to handle the Facebook
            // login.
            App.getAnalyticsDelegate().sendAnalyticEvent("open_login_from_facebook", null);
            mCallback.loginWithFacebook();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
