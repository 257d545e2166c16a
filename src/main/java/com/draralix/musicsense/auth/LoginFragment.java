/*
 * A sign-in form with login and password fields. Two text watchers set the sign-in button's
 * activated state, which acts as its enabled flag: the button is activated only while both fields
 * are non-empty. Tapping the button, or the keyboard Done action on the password field, calls
 * signIn. signIn does nothing unless the button is activated, and otherwise hands both strings to
 * the host's AuthFragmentCallback. The forgot-password link asks the host to show the restore
 * screen.
 */
package com.draralix.musicsense.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draralix.musicsense.R;
import com.draralix.musicsense.base.BaseFragment;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.AnimationUtil;
import com.draralix.musicsense.views.withfont.FontedButton;
import com.draralix.musicsense.views.withfont.FontedEditText;
import com.draralix.musicsense.views.withfont.FontedTextView;

public class LoginFragment extends BaseFragment {


    public static final String TAG = LoginFragment.class.getSimpleName();
    private View.OnFocusChangeListener mOnFocusChangeListener;

    /**
     * Login input, which is read as a string in signIn.
     */
    @BindView(R.id.auth_et_login)
    FontedEditText etLogin;

    @BindView(R.id.auth_et_password)
    FontedEditText etPassword;

    /**
     * Button whose activated state, not setEnabled, decides whether signIn proceeds.
     */
    @BindView(R.id.auth_sign_up_button)
    FontedButton btnSignUp;

    /**
     * Shown as the forgot-password link; initViews replaces its text and color.
     */
    @BindView(R.id.auth_have_an_account)
    FontedTextView tvForgetPassword;

    // Container Activity must implement this interface
    private AuthFragmentCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_in, container, false);
        AnalyticsHelper.changeScreenFragment(this);
        ButterKnife.bind(this, root);

        initViews();

        return root;
    }

    private void initViews() {
        // The layout's button and link are reused for this screen, so their text and color are
        // replaced here.
        btnSignUp.setText(R.string.auth_sign_in);
        tvForgetPassword.setTextColor(getResources().getColor(R.color.red_button_color));
        tvForgetPassword.setText(R.string.auth_forget_password);

        etLogin.setOnFocusChangeListener(mOnFocusChangeListener);
        etPassword.setOnFocusChangeListener(mOnFocusChangeListener);

        // Re-evaluated after every edit of the login field. For example, login "a" with an empty
        // password deactivates the button and dims its text, and typing one password character
        // activates it.
        etLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty() && !etPassword.getText().toString().isEmpty()) {
                    btnSignUp.setActivated(true);
                    btnSignUp.setTextColor(getResources().getColor(R.color.have_account_color));
                } else {
                    btnSignUp.setActivated(false);
                    btnSignUp.setTextColor(getResources().getColor(R.color.have_account_fifty_op));
                }
            }
        });

        // Mirrors the login watcher, because whichever field changes last must update the button.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty() && !etLogin.getText().toString().isEmpty()) {
                    btnSignUp.setActivated(true);
                    btnSignUp.setTextColor(getResources().getColor(R.color.have_account_color));
                } else {
                    btnSignUp.setActivated(false);
                    btnSignUp.setTextColor(getResources().getColor(R.color.have_account_fifty_op));
                }
            }
        });
        // Only the Done action is consumed; other actions return false and keep their default
        // handling.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (AuthFragmentCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AuthFragmentCallback");
        }
    }

    /**
     * Tap handler for the sign-in button and target of the Done action. A non-activated button
     * makes the call a no-op. The last two arguments passed to the host are always null and false.
     */
    @OnClick(R.id.auth_sign_up_button)
    void signIn() {
        if (btnSignUp.isActivated()) {
            mCallback.dismissKeyboard(etPassword);
            if (mCallback != null) {
                mCallback.signIn(etLogin.getText().toString(),etPassword.getText().toString(),null, false);
            }
        }
    }

    /**
     * Pulses the link, then asks the host to switch to the restore-password screen.
     */
    @OnClick(R.id.auth_have_an_account)
    void forgetPassword() {
        AnimationUtil.playClickPulseAnimation(tvForgetPassword);
        if (mCallback != null) {
            mCallback.moveToRestorePassword();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
