// Stand-in for the InstanceID client of Google Play services, which no registry serves here.
// The host is absent, so no token can be had: getToken throws IOException.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("Google Play services are not available here");
    }
}
