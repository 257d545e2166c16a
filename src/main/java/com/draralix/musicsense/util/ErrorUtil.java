/*
 * Maps error strings to localized messages by substring matching and can show them in a short
 * Toast. getErrorMessage tests the known codes in a fixed order and returns the string resource
 * for the first match. Anything unmatched gets the generic unknown text followed by the raw error.
 */
package com.draralix.musicsense.util;

import android.content.Context;
import android.widget.Toast;

import com.draralix.musicsense.R;

public class ErrorUtil {
    public static final String ERROR_NO_SUCH_USER = "no-such-user";
    public static final String ERROR_WRONG_PASSWORD = "wrong-password";
    public static final String ERROR_INVALID_EMAIL = "invalid-email";
    public static final String ERROR_TOO_MANY_REQUESTS = "rate-limit";
    public static final String ERROR_DUPLICATE_EMAIL = "duplicate-email";
    public static final String ERROR_NO_CONNECTION = "Unable to resolve host";

    public static void showErrorToast(Context context, String error, boolean isSignUp) {
        String errorMessage = getErrorMessage(context, error, isSignUp);
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    public static String getErrorMessage(Context context, String error, boolean isSignUp) {
        String errorMessage = null;
        if (error == null) {
            return context.getString(R.string.error_unknown) + " " + error;
        }
        // Order matters: text containing both "wrong-password" and "invalid-email" gets the
        // wrong-password message. During sign-up a wrong-password code is reported as an already
        // registered user instead.
        if (error.contains(ERROR_WRONG_PASSWORD)) {
            if (isSignUp) {
                errorMessage = context.getResources().getString(R.string.error_already_registered_user);
            } else {
                errorMessage = context.getResources().getString(R.string.error_wrong_password);
            }
        } else if (error.contains(ERROR_INVALID_EMAIL)) {
            errorMessage = context.getResources().getString(R.string.error_invalid_email);
        } else if (error.contains(ERROR_DUPLICATE_EMAIL)) {
            errorMessage = context.getResources().getString(R.string.error_duplicate_email);
        } else if (error.contains(ERROR_NO_CONNECTION)) {
            errorMessage = context.getString(R.string.error_no_connection);
        } else if (error.contains(ERROR_NO_SUCH_USER)) {
            errorMessage = context.getString(R.string.error_unknown_user);
        } else if (error.contains(ERROR_TOO_MANY_REQUESTS)) {
            errorMessage = context.getString(R.string.error_rate_limit);
        } else {
            // Example: "timeout" becomes the unknown-error text followed by " timeout".
            errorMessage = context.getString(R.string.error_unknown) + " " + error;
        }

        return errorMessage;
    }
}
