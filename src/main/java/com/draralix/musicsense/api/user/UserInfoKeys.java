/*
 * Names the JSON fields of a user account, from identity and profile details to storage sizes,
 * tariff and billing values, invites, notifications, devices and the ads flag. UserInfo reads and
 * writes eleven of them.
 */
package com.draralix.musicsense.api.user;

public interface UserInfoKeys {
    /**
     * The user id key is plain "id", unlike UserProfileKeys.KEY_USER_ID, which is "user_id".
     */
    String KEY_USER_ID = "id";
    String KEY_IS_ADMIN = "is_admin";
    String KEY_APNC_TOKENS = "apnc_tokens";
    String KEY_BONUS_INVITES_USED = "bonus_invites_used";
    String KEY_BONUS_INVITE_URL = "bonus_invite_url";
    String KEY_INVITES_REMAINING = "invites_remaining";
    String KEY_DB_VERSION = "db_version";
    String KEY_LASTFM_SESSION_ID = "lastfm_session_id";
    String KEY_LASTFM_ACCOUNT_ID = "lastfm_account_id";
    String KEY_PICTURE = "picture";
    String KEY_USER_NAME = "name";
    String KEY_USER_FIRST_NAME = "first_name";
    String KEY_USER_LAST_NAME = "last_name";
    String KEY_GENDER = "gender";
    String KEY_LANGUAGE = "language";
    String KEY_LOCATION = "location";
    String KEY_BIRTH_DATE = "birth_date";
    String KEY_BIRTH_YEAR = "birth_year";
    String KEY_USER_EMAIL = "email";
    String KEY_REGISTRATION_DATE = "registration_date";
    String KEY_FILES_SIZE = "files_size";
    String KEY_FILES_SIZE_LIMIT = "files_size_limit";
    String KEY_TARIFF_PAID_TILL = "tariff_paid_till";
    /**
     * The string ends in "_cents" though the constant name does not. The matching UserInfo field,
     * tariffMonthlyRateCents, is a long.
     */
    String KEY_TARIFF_MONTHLY_RATE = "tariff_monthly_rate_cents";
    String KEY_TARIFF_FILES_SIZE_LIMIT = "tariff_files_size_limit";
    String KEY_UNSPENT_CENTS = "unspent_cents";
    /**
     * Read by UserInfo.fromJson into userSpecificFreeTariffLimit.
     */
    String KEY_FREE_TARIFF_LIMIT = "user_specific_free_tariff_limit";
    String KEY_NOTIFICATIONS = "notifications";
    String KEY_DELETION_VERSION = "deletion_version";
    String KEY_BONUSES = "bonuses";
    String KEY_DEVICES = "devices";
    String KEY_GCM_REG_IDS = "gcm_reg_ids";
    String KEY_ADS_ENABLED = "ads_enabled";
}
