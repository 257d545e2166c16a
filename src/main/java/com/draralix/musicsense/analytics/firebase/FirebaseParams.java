/*
 * Parameter key error_type and one value for it, for Facebook internal errors.
 */
package com.draralix.musicsense.analytics.firebase;

public interface FirebaseParams {



    interface ERROR {
        String ERROR_TYPE = "error_type";
        String FACEBOOK_INTERNAL_ERROR = "facebook_internal_error (see in crashlytics)";

    }

}
