package com.draralix.musicsense;

import android.content.Intent;
import android.os.Bundle;

import com.draralix.musicsense.auth.AuthActivity;
import com.draralix.musicsense.base.BaseActivity;
import com.draralix.musicsense.gcm.MyGcmListenerService;

/**
 * The launcher, and where a push notification leads: it hands on to AuthActivity, which opens the
 * app when signed in and the sign-in otherwise. The id of the user a push is about goes along, and
 * a signed-in user's hub opens that user's page.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = new Intent(this, AuthActivity.class);
        String userId = getIntent().getStringExtra(MyGcmListenerService.ID_EXTRA);
        if (userId != null) {
            intent.putExtra(MyGcmListenerService.ID_EXTRA, userId);
        }
        startActivity(intent);
        finish();
    }
}
