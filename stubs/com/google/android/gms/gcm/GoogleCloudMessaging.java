// Stand-in for the GCM client of Google Play services, which no registry serves here; only the scope name.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
