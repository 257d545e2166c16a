/*
 * A password-restore form with a single login field. A text watcher activates the restore button
 * only while the field is non-empty. Tapping the button, or the keyboard Done action, calls
 * restore. restore ignores the request unless the button is activated, and otherwise passes the
 * typed login to the host's AuthFragmentCallback.restorePassword.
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
import com.draralix.musicsense.views.withfont.FontedButton;
import com.draralix.musicsense.views.withfont.FontedEditText;

public class RestorePasswordFragment extends BaseFragment {


    public static final String TAG = RestorePasswordFragment.class.getSimpleName();
    private View.OnFocusChangeListener mOnFocusChangeListener;

    @BindView(R.id.auth_et_login)
    FontedEditText etLogin;

    /**
     * Uses the same id as the sign-in button in the login layout; its activated state gates
     * restore.
     */
    @BindView(R.id.auth_sign_up_button)
    FontedButton btnRestore;

    // Container Activity must implement this interface
    private AuthFragmentCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsHelper.changeScreenFragment(this);
        View root = inflater.inflate(R.layout.fragment_restore, container, false);
        ButterKnife.bind(this, root);

        initViews();

        return root;
    }

    private void initViews() {

        etLogin.setOnFocusChangeListener(mOnFocusChangeListener);

        // Any non-empty text, even a single space, activates the button with the normal color.
        // Clearing the field deactivates it and switches to the half-opacity color.
        etLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    btnRestore.setActivated(true);
                    btnRestore.setTextColor(getResources().getColor(R.color.have_account_color));
                } else {
                    btnRestore.setActivated(false);
                    btnRestore.setTextColor(getResources().getColor(R.color.have_account_fifty_op));
                }
            }
        });
        // Done triggers the same checks as a button tap and is consumed; other actions fall
        // through to default handling.
        etLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    restore();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (AuthFragmentCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AuthFragmentCallback");
        }
    }

    /**
     * A tap on an inactive button does nothing; otherwise the keyboard is dismissed and the raw
     * field text goes to the host.
     */
    @OnClick(R.id.auth_sign_up_button)
    void restore() {
        if(btnRestore.isActivated()){
            mCallback.dismissKeyboard(etLogin);
            if (mCallback != null) {
                mCallback.restorePassword(etLogin.getText().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
