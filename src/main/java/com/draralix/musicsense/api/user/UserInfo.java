/*
 * Holds a user account record and converts it to and from a Gson JsonObject. fromJson reads ten
 * required fields and an optional ads flag, and toJson writes the same eleven keys back. toString
 * prints that JSON. The key names come from UserInfoKeys, which the class implements, so they can
 * be used unqualified. Fields outside these eleven are left alone by both conversions.
 */
package com.draralix.musicsense.api.user;

import com.google.gson.JsonObject;

public class UserInfo implements UserInfoKeys {
    public String id;
    public boolean isAdmin;
    public String apncTokens;
    public String bonusInvitesUsed;
    public String bonusInviteUrl;
    public int invitesRemaining;
    public int dbVersion;
    public String lastfmSessionId;
    public String lastfmAccountId;
    public String name;
    public String firstName;
    public String lastName;
    public String email;
    public String gender;
    public String language;
    public String location;
    public String birthDate;
    public String birthYear;
    public String picture;
    public String registrationDate;
    public long unspentCents;
    public long filesSize;
    public long filesSizeLimit;
    public long tariffFilesSizeLimit;
    public long tariffPaidTill;
    public long tariffMonthlyRateCents;
    public long userSpecificFreeTariffLimit;
    public String notifications;
    public int deletionVersion;
    public String bonuses;
    public String devices;
    public String gcmRegIds;
    /**
     * Defaults to true, and fromJson keeps that value when "ads_enabled" is absent.
     */
    public boolean adsEnabled = true;

    /**
     * Private, so only code in this class, such as fromJson, can create instances.
     */
    private UserInfo() {

    }

    public static UserInfo fromJson(JsonObject json) {
        UserInfo ui = new UserInfo();
        // Each required key goes through get and then getAsX. Gson's get returns null for a
        // missing key, so the call throws and no UserInfo is returned.
        ui.id = json.get(KEY_USER_ID).getAsString();
        ui.isAdmin = json.get(KEY_IS_ADMIN).getAsBoolean();
        ui.name = json.get(KEY_USER_NAME).getAsString();
        ui.email = json.get(KEY_USER_EMAIL).getAsString();
        ui.registrationDate = json.get(KEY_REGISTRATION_DATE).getAsString();
        ui.filesSizeLimit = json.get(KEY_FILES_SIZE_LIMIT).getAsLong();
        ui.tariffFilesSizeLimit = json.get(KEY_TARIFF_FILES_SIZE_LIMIT).getAsLong();
        ui.unspentCents = json.get(KEY_UNSPENT_CENTS).getAsLong();
        ui.invitesRemaining = json.get(KEY_INVITES_REMAINING).getAsInt();
        ui.userSpecificFreeTariffLimit = json.get(KEY_FREE_TARIFF_LIMIT).getAsLong();
        // The only optional field, so it is checked with has first. For example, a JSON object
        // without "ads_enabled" leaves adsEnabled true.
        if (json.has(KEY_ADS_ENABLED)) ui.adsEnabled = json.get(KEY_ADS_ENABLED).getAsBoolean();
        return ui;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_USER_ID, id);
        json.addProperty(KEY_IS_ADMIN, isAdmin);
        json.addProperty(KEY_USER_NAME, name);
        json.addProperty(KEY_USER_EMAIL, email);
        json.addProperty(KEY_REGISTRATION_DATE, registrationDate);
        json.addProperty(KEY_FILES_SIZE_LIMIT, filesSizeLimit);
        json.addProperty(KEY_TARIFF_FILES_SIZE_LIMIT, tariffFilesSizeLimit);
        json.addProperty(KEY_UNSPENT_CENTS, unspentCents);
        json.addProperty(KEY_INVITES_REMAINING, invitesRemaining);
        json.addProperty(KEY_FREE_TARIFF_LIMIT, userSpecificFreeTariffLimit);
        json.addProperty(KEY_ADS_ENABLED, adsEnabled);
        return json;
    }

    @Override
    public String toString() {
        // Builds a new JsonObject on each call and returns its compact JSON text.
        return toJson().toString();
    }
}
