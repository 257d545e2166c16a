/*
 * Shows a sign-up form with name, login and password fields and passes a filled-in form to the
 * hosting activity through AuthFragmentCallback. onCreateView inflates the layout, reports the
 * screen to AnalyticsHelper, binds the views with ButterKnife and then wires the listeners in
 * initViews, so the bound fields must exist before initViews runs. Two text watchers keep the
 * sign-up button activated only while both login and password are non-empty. signUp checks that
 * activated flag, whether it is reached by a button click or by the keyboard's Done action. The
 * host activity is captured as the callback in onAttach.
 */
package com.draralix.musicsense.auth;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

public class SignUpFragment extends BaseFragment {

	public static final String TAG = SignUpFragment.class.getSimpleName();

	@BindView(R.id.auth_et_name)
	FontedEditText etName;
	@BindView(R.id.auth_et_login)
	FontedEditText etLogin;
	@BindView(R.id.auth_et_password)
	FontedEditText etPassword;
	@BindView(R.id.auth_sign_up_button)
	FontedButton btnSignUp;
	@BindView(R.id.auth_have_an_account)
	FontedTextView tvHaveAccount;
	/**
	 * The host activity, cast in onAttach, which receives the keyboard-dismiss, sign-up and
	 * switch-to-login requests.
	 */
	private AuthFragmentCallback mCallback;
	private android.view.View.OnFocusChangeListener mOnFocusChangeListener;
	private TextWatcher mTextWatcher;

	public SignUpFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

		AnalyticsHelper.changeScreenFragment(this);

		// Binding must come before initViews, which dereferences the bound fields; without it
		// every listener registration there would throw a NullPointerException.
		ButterKnife.bind(this, rootView);

		initViews();

		return rootView;
	}

	private void initViews() {
		etLogin.setOnFocusChangeListener(mOnFocusChangeListener);

		etPassword.setOnFocusChangeListener(mOnFocusChangeListener);

		etLogin.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields must be non-empty; for example, typing "a" into login while the
				// password is empty takes the else branch and leaves the button deactivated with
				// the have_account_fifty_op colour.
				if(!s.toString().isEmpty() && !etPassword.getText().toString().isEmpty()) {
					// The activated flag, not only the text colour, is what signUp checks, so this
					// is what actually allows submission.
					btnSignUp.setActivated(true);
					btnSignUp.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),
							R.color.have_account_color));
				} else {
					btnSignUp.setActivated(false);
					btnSignUp.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),
							R.color.have_account_fifty_op));
				}
			}
		});

		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the login watcher: a change in either field re-checks both, so the
				// button state matches the current contents whichever field was edited.
				if(!s.toString().isEmpty() && !etLogin.getText().toString().isEmpty()) {
					btnSignUp.setActivated(true);
					btnSignUp.setTextColor(getResources().getColor(R.color.have_account_color));
				} else {
					btnSignUp.setActivated(false);
					btnSignUp.setTextColor(getResources().getColor(R.color.have_account_fifty_op));
				}
			}
		});
		// Lets the keyboard's Done action submit through the same signUp check as the button
		// click.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					signUp();
					handled = true;
				}
				// Returning false for any other action leaves it to the framework's default editor
				// handling.
				return handled;
			}
		});
	}

	/**
	 * Fails at once with a descriptive ClassCastException if the host does not implement
	 * AuthFragmentCallback, instead of failing later when the callback is first used.
	 */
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

	@OnClick(R.id.auth_sign_up_button)
	void signUp() {
		// Does nothing unless the watchers have activated the button, meaning both login and
		// password are non-empty.
		if(btnSignUp.isActivated()) {
			mCallback.dismissKeyboard(etPassword);
			if (mCallback != null) {
				// The name stays null only when getText returns null; an empty field gives an
				// empty string, not null.
				String name = null;
				if(etName.getText() != null){
					name = etName.getText().toString();
				}
				// The arguments go to the callback in the order login, password, name.
				mCallback.signUp(etLogin.getText().toString(), etPassword.getText().toString(),name);
			}
		}
	}

	@OnClick(R.id.auth_have_an_account)
	void haveAnAccount() {
		// Plays the click pulse on the link before asking the host to move to the existing-account
		// screen.
		AnimationUtil.playClickPulseAnimation(tvHaveAccount);
		if (mCallback != null) {
			mCallback.moveToHaveAnAccount();
		}
	}

}
