/*
 * Shows a single login field and a restore button, and hands the entered login to the hosting
 * activity to restore a password. onAttach takes the activity as an AuthFragmentCallback, and
 * onCreateView binds the views and installs their listeners. Whether the field is empty drives the
 * button's activated state, and that state gates every restore request, whether it comes from a
 * click or from the keyboard's done action.
 */
package com.draralix.musicsense.auth;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;
import butterknife.OnClick;

import com.draralix.musicsense.R;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.views.withfont.FontedButton;
import com.draralix.musicsense.views.withfont.FontedEditText;

public class RestoreFragment extends Fragment {

    public static final String TAG = RestoreFragment.class.getSimpleName();
    @BindView(R.id.auth_et_login)
    FontedEditText etLogin;
    @BindView(R.id.auth_sign_up_button)
    FontedButton btnRestore;

    private View.OnFocusChangeListener mOnFocusChangeListener;
    private AuthFragmentCallback mCallback;

    public RestoreFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.changeScreenFragment(this);
        View rootView = inflater.inflate(R.layout.fragment_restore, container, false);
        // Binding must happen before initViews, which dereferences etLogin and btnRestore.
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    private void initViews() {
        etLogin.setOnFocusChangeListener(mOnFocusChangeListener);

        etLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single space, activates the button; clearing the
                // field deactivates it and dims its text colour.
                if (!s.toString().isEmpty()) {
                    btnRestore.setActivated(true);
                    btnRestore.setTextColor(getResources().getColor(R.color.have_account_color));
                } else {
                    btnRestore.setActivated(false);
                    btnRestore.setTextColor(getResources().getColor(R.color.have_account_fifty_op));
                }
            }
        });

        etLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action triggers restore; returning false for any other action
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    restore();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting the host here makes a mismatched activity fail at attach time, with a
            // message naming the required interface, rather than later on a click.
            mCallback = (AuthFragmentCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AuthFragmentCallback");
        }
    }

    @OnClick(R.id.auth_sign_up_button)
    void restore() {
        // The activated flag, which only the text watcher sets, is the sole guard, so clicks and
        // done presses on an untouched field do nothing.
        if (btnRestore.isActivated()) {
            mCallback.dismissKeyboard(etLogin);
            if (mCallback != null) {
                mCallback.restorePassword(etLogin.getText().toString());
            }
        }
    }

}
