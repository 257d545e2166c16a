/*
 * Builds the process-wide services once in onCreate and hands them out through static getters that
 * read sInstance, so every getter depends on onCreate having run. The shared OkHttpClient gets a
 * persistent cookie store before the first profile sync; image loading, Google API location,
 * analytics and Firebase are set up in the same pass. logout undoes a session: it unregisters
 * push, clears preferences and local tables, stops downloads and sync, resets player state and
 * empties the cookie store. The service starters skip the start when a shared instance already
 * exists.
 */
package com.draralix.musicsense;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.analytics.AnalyticsDelegate;
import com.draralix.musicsense.analytics.firebase.FirebaseAnalyticsDelegate;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.gcm.RegistrationIntentService;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.preferences.Preferences;
import com.draralix.musicsense.services.FavoritesManager;
import com.draralix.musicsense.services.FavoritesSyncService;
import com.draralix.musicsense.services.FeedGenerator;
import com.draralix.musicsense.services.ListeningEventSender;
import com.draralix.musicsense.services.SocialGenerator;
import com.draralix.musicsense.util.CacheUtil;
import com.draralix.musicsense.util.GoogleApiLocationListener;
import com.draralix.musicsense.util.L;
import com.draralix.musicsense.util.PermissionHelper;
import com.draralix.musicsense.util.font.FontCache;
import com.draralix.musicsense.util.images.picasso.LruCache;
import com.draralix.musicsense.util.net.PersistentCookieStore;
import com.draralix.musicsense.views.UserProfileHeader;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.draralix.playercore.PlayerService;

public class App extends MultiDexApplication {
	public static final String TAG = App.class.getSimpleName();

	/**
	 * Assigned in onCreate; until then it is null, and every static getter that dereferences it
	 * throws.
	 */
	public static App sInstance;
	/**
	 * Screen width in pixels, filled in onCreate from the display metrics; it stays 0 before that.
	 */
	public static int width = 0;
	public static double screenInches = 0;

	public static String EDITED_AVATAR_PATH; // which URI to send to UIL as avatar image

	public static String MAIN_FOLDER_PATH; // données application
	/**
	 * Both fields stay null unless location permission was granted when buildGoogleApiClient ran.
	 */
	private GoogleApiClient mGoogleApiClient;
	private GoogleApiLocationListener mLocationListener;
    public static FavoritesSyncService getFavoritesSyncService() {
        return sInstance.mFavoritesSyncService;
    }

    private FavoritesSyncService mFavoritesSyncService;

	/**
	 * 
	 * Gestion d'état de connection réseau
	 * 
	 **/
	private PhoneStateListener mPhoneStateListener;

    /**
     * Static, so one client and pool serve the whole process; the pool keeps up to 3 idle
     * connections for 30000 ms. onCreate later sets the read timeout and cookie handler on this
     * same instance.
     */
    private static OkHttpClient sClient = new OkHttpClient().setConnectionPool(new ConnectionPool(3, 30000));

	private Preferences mPreferences;

	private FontCache mFontCache;
	private ImageLoader mImageLoader;
	private FeedGenerator mFeedGenerator;
	private SocialGenerator mSocialGenerator;
    public static PlayerController getPlayerController() {
        return sInstance.mPlayerController;
    }

    private PlayerController mPlayerController;

    public static FavoritesManager getFavoritesManager() {
        return sInstance.mFavoritesManager;
    }

    private FavoritesManager mFavoritesManager;

    private Tracker mTracker;

	public static ListeningEventSender getEventSender() {
		return sInstance.mEventSender;
	}
	private ListeningEventSender mEventSender;

    public static SocialGenerator getSocialGenerator() {
        return sInstance.mSocialGenerator;
    }

	/**
	 * Allows initImageLoader exactly one retry after a failed first attempt.
	 */
	private boolean isInitFirstTimeUil = true;

    private AnalyticsDelegate mAnalyticsDelegate;


	@Override
	public void onCreate() {
		super.onCreate();

        // A Crashlytics setup failure is swallowed so the rest of startup still runs.
        try {
            Fabric.with(this, new Crashlytics());
        }catch (Exception e) {
        }

		// Set before the collaborators below are built and before the App.get() call that reads
		// the profile id.
		sInstance = this;
        Log.d("DateCheck", new Date().toString());

		MAIN_FOLDER_PATH=getApplicationInfo().dataDir + File.separator + "musicFolder";
		EDITED_AVATAR_PATH="file://"+MAIN_FOLDER_PATH+File.separator+"avatarFolder"+File.separator;

        mFontCache = new FontCache();

		mPreferences = new Preferences(this);
		mFeedGenerator = new FeedGenerator(this);
		mEventSender = new ListeningEventSender(this);
        mFavoritesManager = new FavoritesManager(this);
        mPlayerController = new PlayerController();
        mSocialGenerator = new SocialGenerator();
        mFavoritesSyncService = new FavoritesSyncService(this);

		FacebookSdk.sdkInitialize(getApplicationContext());

		// 60 * 1000 gives a 60000 ms read timeout on the shared client.
		sClient.setReadTimeout(60 * 1000, TimeUnit.MILLISECONDS);

		initHttpCookieManager();
		// After the cookie store is in place: the first sync's request needs the saved session.
		UserProfilePreference.getInstance().doFirstSync();
		// Runs before the image loader and Google API client are set up; it only logs and never
		// stops startup.
		checkHashKey();
		// init UIL
		initImageLoader();

		buildGoogleApiClient();

		initCache();

		initPicasso();

        // Width and diagonal are cached in static fields so other code can read them without the
        // display metrics.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;

        //Calculate screen size
        screenInches = getScreenInches();

        // The id falls back to "" when none is stored.
        SharedPreferences sharedPreferences = App.get().getSharedPreferences(UserProfilePreference.USER_PROFILE, MODE_PRIVATE);
        UserProfilePreference.id = sharedPreferences.getString("id", "");

        MultiDex.install(this);


        // Appsflyer tracking
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        // fromResource returns null when the resources lack the Firebase values; Firebase is then
        // left uninitialized and only a log line is written.
        FirebaseOptions firebaseOptions = FirebaseOptions.fromResource(this);

        if (firebaseOptions != null) {
            // Copies the resource options and overrides only the GCM sender id.
            firebaseOptions = new FirebaseOptions.Builder(firebaseOptions)
                    .setGcmSenderId("YOUR_GCM_SENDER_ID")
                    .build();

            FirebaseApp.initializeApp(this, firebaseOptions);

        } else {
            Log.d(TAG, "firebaseOptions is null");
        }

        // Created last, so getAnalyticsDelegate returns null for anything that runs earlier in
        // onCreate.
        mAnalyticsDelegate = new FirebaseAnalyticsDelegate(this);
	}

    /**
     * Picasso accepts a singleton only once, so this must run a single time and before any code
     * asks Picasso for its instance.
     */
    private void initPicasso() {
        Picasso picasso = new Picasso.Builder(this)
                .memoryCache(new LruCache(this))

                .build();
        Picasso.setSingletonInstance(picasso);
    }

    private void initCache() {
        new CacheUtil().initCacheSize();
    }

    /**
     * Registration starts only when Play Services reports SUCCESS; otherwise the call does
     * nothing.
     */
    public void startGCMService() {

		if (checkPlayServices()) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}

	}

    public void stopGCMSevice() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        stopService(intent);

    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one tracker built from the
     * tracker XML resource.
     */
    public synchronized Tracker getDefaultTracker() {

        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);

            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
        }
        return mTracker;
    }

    public static AnalyticsDelegate getAnalyticsDelegate() {
        return App.get().mAnalyticsDelegate;
    }


    /**
     * Starts the service only while no shared instance exists, which avoids delivering another
     * start command to a running service.
     */
    public void startPlayerService() {
		if (PlayerService.getSharedService() == null) {
			startService(new Intent(getApplicationContext(), PlayerService.class));
		}
	}

    /**
     * Same guard as startPlayerService, keyed on the download service's shared instance.
     */
    public void startDownloadService() {
        if (DownloadService.getDownloadService() == null) {
            startService(new Intent(getApplicationContext(), DownloadService.class));
        }

    }


	/**
	 * connect() returns at once; connection success or failure is reported to mLocationListener
	 * through the callbacks registered on the builder.
	 */
	public void buildGoogleApiClient() {

		if (PermissionHelper.isLocationPermissionGranted()) {
			mLocationListener = new GoogleApiLocationListener();
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(mLocationListener)
					.addOnConnectionFailedListener(mLocationListener)
					.addApi(LocationServices.API)
					.build();

			mGoogleApiClient.connect();
		}

	}

	/**
	 * Cookies go through PersistentCookieStore with every cookie accepted, so a saved session is
	 * available to requests made after a restart; the store's size is logged for inspection.
	 */
	private void initHttpCookieManager() {
		CookieManager cookieManager = new CookieManager(
                new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);

		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

		sClient.setCookieHandler(cookieManager);

		List<HttpCookie> cookies = ((CookieManager) sClient.getCookieHandler())
.getCookieStore().getCookies();

		L.e("Cookies", "saved cookies' store size is: " + cookies.size());
	}

	/**
	 * Hashes each signing certificate of the app package with SHA-1 and logs the Base64 form; a
	 * missing package or algorithm is only printed.
	 */
	private void checkHashKey() {
        // Add code to print out the key hash
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.draralix.musicsense",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		}

	}

	/**
	 * On any exception the error goes to Crashlytics and the method calls itself once more; a
	 * second failure is only logged, and mImageLoader may then hold an instance that was never
	 * initialized.
	 */
	private void initImageLoader() {
		try {

			mImageLoader = ImageLoader.getInstance();

            DisplayImageOptions defaultDisplayImageOptions =
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)

                            .build();

            ImageLoaderConfiguration uilConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())

                            .memoryCacheSize(calculateCacheSize())

                            .diskCacheSize(16 * 1024 * 1024) // 16M
                            .defaultDisplayImageOptions(defaultDisplayImageOptions)
					.build();
			mImageLoader.init(uilConfig);
        } catch (Exception e) {
            Crashlytics.logException(e);
            // retry once on failure
            if (isInitFirstTimeUil) {
                isInitFirstTimeUil = false;
                initImageLoader();
            }
        }
	}

    /**
     * One eighth of the heap limit: with a 256 MB maxMemory the memory cache gets 32 MB.
     */
    private static int calculateCacheSize() {
        return (int) Runtime.getRuntime().maxMemory() / 8;
    }

	/**
	 * Subscribes mPhoneStateListener to call-state changes; any exception is sent to Crashlytics
	 * instead of being thrown.
	 */
	public void registerPhoneStateListener() {
        try {
            // register the phone state listener
            TelephonyManager mgr = (TelephonyManager) getSystemService(
                    TELEPHONY_SERVICE);

            if (mgr != null) {
                mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Passes a null listener for the same call-state event; failures are reported to Crashlytics,
     * as in registerPhoneStateListener.
     */
    public void unregisterPhoneStateListener() {
        try {
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(null, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }  catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

	/**
	 * Any result other than SUCCESS, including one the user could resolve, counts as unavailable.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		}

		return false;
	}

    /**
     * Diagonal in inches from pixels divided by dots per inch on each axis; 1080 px at 480 xdpi is
     * 2.25 in, and 1920 px at 480 ydpi is 4.0 in, giving sqrt(5.0625 + 16) ≈ 4.59.
     */
    public  double getScreenInches(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);

        double y = Math.pow(dm.heightPixels/dm.ydpi,2);

        double screenInches = Math.sqrt(x+y);
        Log.d("ScreenInches","Screen inches : " + screenInches);
        return screenInches;
    }

    /**
     * Only the field is replaced; code still holding the previous controller keeps using it, while
     * getPlayerController returns the new one.
     */
    public void reInitController() {
        mPlayerController = new PlayerController();
    }

    /**
     * getToken contacts the instance-ID service and can throw IOException, which is only printed;
     * the unregister request is sent only for a non-empty token, and its result is just logged.
     */
    private static void logoutGCM() {

        try {
            InstanceID instanceID = InstanceID.getInstance(App.get());

            String token =
                    instanceID.getToken(get().getResources().getString(R.string.gcm_defaultSenderId),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            if (!TextUtils.isEmpty(token)) {

                RequestUtil.MusicFeed.withTag(TAG).sendUnregisterGcm(token, new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseEntity) {
                        Log.d("GSMUNREG", responseEntity.toString());
                    }

                    @Override
                    public void error(String errorCode) {
                        Log.d("GSMUNREG", errorCode + "  " );
                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs on the instance set in onCreate and clears session state in this order: push
     * unregistration, preferences, GCM service, profile, local tables, Facebook login, cached
     * avatar, downloads, favorites sync, player state and finally cookies.
     */
    public static void logout() {
        logoutGCM();
        // The current Preferences is cleared, then clearPrefs swaps in a fresh object for later
        // getPrefs calls.
        getPrefs().clear();
        get().clearPrefs();
        get().stopGCMSevice();
        UserProfilePreference.clearUserProfile();
        get().getContentResolver().delete(Tables.FavoritesColumns.CONTENT_URI, null, null);
        get().getContentResolver().delete(Tables.FollowingColumns.CONTENT_URI, null, null);
        get().getContentResolver().delete(Tables.ListeningEventsColumns.CONTENT_URI, null, null);
        get().getContentResolver().delete(Tables.MusicCollectionColumns.CONTENT_URI, null, null);
        get().getContentResolver().delete(Tables.MusicFeedColumns.CONTENT_URI, null, null);
        get().getContentResolver().delete(Tables.FeedHistoryColumns.CONTENT_URI, null, null);
        get().getContentResolver().delete(Tables.PlaylistColumns.CONTENT_URI, null, null);
        get().getContentResolver().delete(Tables.PlaylistSongsColumns.CONTENT_URI, null, null);

        LoginManager.getInstance().logOut();

        UserProfileHeader.userProfileImage = null;

        // Only a running download is cancelled, but stored files are removed either way.
        if (DownloadService.getDownloadService() != null)
            DownloadService.getDownloadService().cancelDownload();
        DownloadService.removeAllFiles(App.get(),false,false);

        App.getFavoritesSyncService().stop();
        // Static player flags are reset so the next session starts from queue playback with a
        // first generation.
        PlayerController.isFirstGeneration = true;
        PlayerController.mPlayingStatus = PlayerController.PLAYING_FROM_QUEUE;

        clearPlayerController();
        PlayerService playerService = PlayerService.getSharedService();
        if (playerService != null)
            playerService.closeNotification();
        // The notification is closed only if a shared service exists; release is called in both
        // cases.
        PlayerService.release();
        ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().removeAll();
    }

    /**
     * Does nothing when no controller exists; otherwise it forces playback and moves to the first
     * song.
     */
    public static void clearPlayerController() {
        PlayerController pl = getPlayerController();

        if (pl != null) {
            pl.setForcePlay(true);
            pl.setCurrentSongIndex(0);
        }
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static App get() {
		return sInstance;
	}

    public static OkHttpClient getHttpClient() {
		return sClient;
	}
    /**
     * Reads the store installed by initHttpCookieManager; the cast holds only while the client's
     * cookie handler is a CookieManager.
     */
    public static List<HttpCookie> getHttpCookies() {
        return ((CookieManager) App.getHttpClient().getCookieHandler()).getCookieStore().getCookies();
    }

    public static Preferences getPrefs() {
		return sInstance.mPreferences;
	}

	/**
	 * Replaces the instance held in sInstance and returns the new Preferences.
	 */
	private Preferences clearPrefs() {
		return sInstance.mPreferences = new Preferences(this);
	}

    public FontCache getFontCache() {
		return mFontCache;
	}

    public static FeedGenerator getFeedGenerator() {
		return sInstance.mFeedGenerator;
	}

    public static ImageLoader getImageLoader() {
		return sInstance.mImageLoader;
	}

    /**
     * Null when location permission was missing at startup, since buildGoogleApiClient then
     * creates nothing.
     */
    public static GoogleApiClient getGoogleApiClient() {
        return sInstance.mGoogleApiClient;
    }

    public static GoogleApiLocationListener getGoogleApiLocationListener() {
        return sInstance.mLocationListener;
    }
}
