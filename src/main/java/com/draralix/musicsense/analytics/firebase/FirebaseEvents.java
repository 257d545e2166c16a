/*
 * Analytics event names grouped by feature. The SCREEN pair are String.format patterns that take a
 * screen name; all the others are fixed names.
 */
package com.draralix.musicsense.analytics.firebase;

public interface FirebaseEvents {
    interface SCREEN {

        /**
         * FirebaseAnalyticsDelegate fills this with a class's simple name, giving for example
         * screen_CoreFragment_opened.
         */
        String SCREEN_OPENED = "screen_%1s_opened";
        String SCREEN_CLOSED = "screen_%1s_closed";
    }

    interface REGISTRATION {
        String REGISTRATION_SUCCESS = "registration_success";
        String REGISTRATION_ERROR = "registration_error";
    }

    interface LOGIN {
        String LOGIN_FROM_EMAIL_SUCCESS = "login_from_email_success";
        String LOGIN_FROM_EMAIL_ERROR = "login_from_email_error";
        String LOGIN_FROM_FACEBOOK_SUCCESS = "login_from_facebook_success";
        String LOGIN_FROM_FACEBOOK_ERROR = "login_from_facebook_error";
        String OPEN_LOGIN_FROM_FACEBOOK = "open_login_from_facebook";
    }


    interface REMAIN_PASSWORD {
        String REMAIN_PASSWORD_SUCCESS = "remain_password_success";
        String REMAIN_PASSWORD_ERROR = "remain_password_error";

    }

    interface FEED_GENERATION {

        String FEED_GENERATION_SUCCESS = "feed_generation_success";
        String FEED_GENERATION_ERROR = "feed_generation_error";
        String FEED_GENERATION_CANCELED = "feed_generation_canceled";

    }
}
