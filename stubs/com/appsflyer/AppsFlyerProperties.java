// Stand-in for the AppsFlyer SDK's constants, which no registry serves here; only what the app names.
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType { MD5 }
}
