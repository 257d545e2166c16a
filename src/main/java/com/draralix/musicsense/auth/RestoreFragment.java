package com.draralix.musicsense.auth;

/**
 * The restore screen under its earlier name; RestorePasswordFragment and its binding do the work.
 */
public class RestoreFragment extends RestorePasswordFragment {

    public static final String TAG = RestoreFragment.class.getSimpleName();
}
