package com.draralix.musicsense.auth;

import android.view.View;

/**
 * What the auth screens ask of their host, AuthActivity: moving between the screens and the
 * account requests.
 */
public interface AuthFragmentCallback {

    /**
     * The e-mail button of the first screen: opens the sign-up form, whose "have an account" link
     * leads on to sign-in.
     */
    void moveToLoginWithEmail();

    void moveToHaveAnAccount();

    void moveToRestorePassword();

    void loginWithFacebook();

    void dismissKeyboard(View view);

    /**
     * isSignUp: the request comes from the sign-up form; name, when not empty, is then stored as
     * the profile name.
     */
    void signIn(String email, String password, String name, boolean isSignUp);

    void signUp(String email, String password, String name);

    void restorePassword(String email);
}
