/*
 * Lets the signed-in user edit their name, location and avatar, and log out. onCreateView binds
 * the layout, adds a save icon to the host activity's toolbar and fills the fields from the
 * profile stored in preferences. onDestroyView removes that icon again. A text edit or a finished
 * crop turns the icon on. A tap uploads the cropped image as Base64 and the edited fields in
 * separate requests, posts sticky UserProfileChangedEvent events, and leaves the screen after 500
 * ms while the requests carry on. A photo goes from camera or gallery through EasyImage, then a
 * square crop, and each step reports back through onActivityResult.
 */
package com.draralix.musicsense.editprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.CoreFragment;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.auth.AuthActivity;
import com.draralix.musicsense.editprofile.easyphotopicker.EasyImage;
import com.draralix.musicsense.events.UserProfileChangedEvent;
import com.draralix.musicsense.model.UserProfile;
import com.draralix.musicsense.model.UserProfilePreference;
import com.draralix.musicsense.services.AnalyticsHelper;
import com.draralix.musicsense.util.BitmapUtil;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.withfont.FontedButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;

/**
 * A fragment despite its name; every host call goes through coreActivity, so it expects to sit
 * inside a CoreActivity.
 */
public class EditProfileActivity extends CoreFragment {

    /**
     * Serves both as the fragment transaction tag in start and as the request tag passed to
     * RequestUtil.
     */
    public static final String TAG = EditProfileActivity.class.getName();
    /**
     * Key under which start stores the title in the arguments; nothing in this class reads it
     * back.
     */
    public static final String TAG_NAME = "user_name";

    @BindView(R.id.edit_page_image)
    RoundedImageView mEditPageImage;
    @BindView(R.id.edit_page_name_et)
    EditText mEditPageNameEt;
    @BindView(R.id.edit_page_location_et)
    EditText mEditPageLocationEt;
    @BindView(R.id.button_log_out)
    FontedButton mLogOutButton;
    /**
     * Built once in initBottomSheet and only shown when the user taps the image or the
     * change-image control.
     */
    private BottomSheet bottomSheet;
    /**
     * Lives in the toolbar rather than in the body layout, so it is looked up in initActionBar
     * instead of bound.
     */
    ImageView saveButton;
    private UserProfile userProfile;
    private String dateBirth = "";
    /**
     * Set by any text edit and checked in saveAll to decide whether the name/location request is
     * sent.
     */
    private boolean isDataChanged = false;
    /**
     * Kept so onDestroyView can remove the icon from the shared toolbar; nulled afterwards so
     * removal happens once.
     */
    private View toolbarView = null;

    /**
     * The cast requires a CoreActivity, otherwise ClassCastException. Adding to the back stack is
     * what lets back, and the delayed onBackPressed in saveAll, return to the previous screen.
     */
    public static void start(Activity activity, String title) {
        EditProfileActivity fragment = new EditProfileActivity();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_NAME, title);
        fragment.setArguments(bundle);
        final FragmentTransaction transaction = ((CoreActivity) activity).getSupportFragmentManager()
                .beginTransaction();

        transaction
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction
                .replace(R.id.activity_core_main_content, fragment, TAG);
        transaction.addToBackStack(null);
        // Commits even if the activity has already saved its state, accepting that the transaction
        // may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View bodyView = inflater.inflate(R.layout.activity_edit_profile, container, false);
        container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        bodyView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Must come before initAllViews and the other init calls, which all use the bound fields.
        ButterKnife.bind(this, bodyView);
        initActionBar(bodyView);
        initActionBar();
        // Loaded before initAllViews, which reads it to fill the fields and picture.
        userProfile = UserProfilePreference.toUserProfile();
        initBottomSheet();
        initAllViews();
        hideKeyboard(bodyView);
        return bodyView;
    }

    protected void initActionBar() {
        coreActivity.getSupportActionBar().setElevation(0);
        final View view = coreActivity.getLayoutInflater().inflate(R.layout.save_bar, null);
        view.setBackgroundColor(ContextCompat.getColor(App.get(), android.R.color.transparent));
        toolbarView = view;
        saveButton = view.findViewById(R.id.save_button);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        coreActivity.toolbar.addView(view, layoutParams);
        RippleCreator.setRipple(saveButton);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveButton.isClickable()) {
                    // One save per visit: the screen closes shortly after, and a second tap would
                    // send everything again.
                    saveButton.setClickable(false);
                    saveAll();
                }
            }
        });
        // View.setOnClickListener makes a view clickable, so the button is switched off again
        // after registering; it stays off until setButtonClickable runs.
        saveButton.setClickable(false);
    }

    /**
     * Menu items other than camera and file fall through the switch and do nothing.
     */
    public void initBottomSheet() {
        bottomSheet = new BottomSheet.Builder(coreActivity).title(R.string.choose_photo).sheet(R.menu.menu_picker_type)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.camera:
                                EasyImage.openCamera(coreActivity);
                                break;
                            case R.id.file:
                                EasyImage.openGalleryPicker(coreActivity);
                                break;
                        }
                    }
                }).build();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any failure while removing the toolbar view is only printed, so teardown continues.
        try {
            if (toolbarView != null) {
                Log.d("OnDetachEdir", "EditChange");
                coreActivity.toolbar.removeView(toolbarView);
                toolbarView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.edit_page_change_image)
    public void changeCoverClick() {
        bottomSheet.show();
    }

    /**
     * If the font lookup throws, the exception goes to Crashlytics and both fields keep their
     * default typeface.
     */
    public void initAllViews() {
        try {
            Typeface type = App.sInstance.getFontCache().get(
                    App.get().getString(R.string.roboto_regular), getContext());
            mEditPageNameEt.setTypeface(type);
            mEditPageLocationEt.setTypeface(type);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        // An empty picture URL leaves whatever image the layout defines.
        if (!TextUtils.isEmpty(userProfile.getPicture())) {
            Picasso.with(coreActivity.getApplicationContext()).load(userProfile.getPicture())
                    .resizeDimen(R.dimen.edit_page_image_size, R.dimen.edit_page_image_size)
                    .into(mEditPageImage);

        }
        mEditPageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCoverClick();
            }
        });
        if (!TextUtils.isEmpty(userProfile.getName())) {
            mEditPageNameEt.setText(userProfile.getName());
        }
        if (!TextUtils.isEmpty(userProfile.getLocation())) {
            mEditPageLocationEt.setText(userProfile.getLocation());
        }
        // Watchers are attached only after the stored name and location are set, so filling the
        // fields does not mark the data as changed.
        addTextWatchers();
    }

    private void addTextWatchers() {
        mEditPageNameEt.addTextChangedListener(textWatcher);
        mEditPageLocationEt.addTextChangedListener(textWatcher);
    }

    /**
     * Shared by both fields. Any edit marks the data changed, even one the user later reverts.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            markDataChanged();
        }
    };

    /**
     * Pads single digits with a leading zero, e.g. 7 gives "07" and 12 gives "12".
     */
    public String changeDate(int numb) {
        return (numb < 10) ? "0" + numb : "" + numb;
    }

    /**
     * Null until an image is picked; when non-null at save time, saveAll tries to upload the file
     * it names.
     */
    public Uri outputUri = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage handles its own request codes; picker errors are ignored and leave the current
        // picture in place.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
            }

            @Override
            public void onImagePicked(Uri imageUri, EasyImage.ImageSource source) {
                // Makes sure the avatar folder exists before the crop writes into it.
                File file = new File(App.MAIN_FOLDER_PATH + File.separator + "avatarFolder");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // A random UUID gives every pick its own output file name.
                outputUri = Uri.parse(App.EDITED_AVATAR_PATH + "av" + UUID.randomUUID().toString() + ".noname");
                // Started from the activity with Crop.REQUEST_CROP; the result returns through
                // this same method and is caught by the check below.
                Crop.of(imageUri, outputUri)
                        .asSquare().start(getActivity());
            }
        });
        // outputUri was set before the crop began, so it stays non-null even when the crop is
        // cancelled; only a successful crop refreshes the picture here.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            updateImage();
        }
    }

    public void updateImage() {
        if (outputUri != null) {
            Picasso.with(coreActivity.getApplicationContext()).load(outputUri)
                    .resizeDimen(R.dimen.edit_page_image_size, R.dimen.edit_page_image_size)
                    .into(mEditPageImage);
            setButtonClickable();
        }
    }

    /**
     * Ignores bodyView and delegates to the base class's initBar(true).
     */
    protected Toolbar initActionBar(View bodyView) {
        return initBar(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which turns the flag off again, so it is on only while this screen
        // is in the foreground.
        coreActivity.setBlockDispatch(true);
        if (coreActivity.getSupportActionBar() != null) {
            coreActivity.setTitleRoboto(R.string.edit_profile);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        coreActivity.setBlockDispatch(false);
    }

    public void setButtonClickable() {
        saveButton.setClickable(true);
        // The check mark shows that saving is available; nothing in this class switches the icon
        // back.
        saveButton.setImageResource(R.drawable.ic_action_navigation_check);
    }

    public void markDataChanged() {
        isDataChanged = true;
        setButtonClickable();
    }

    /**
     * Each of the two branches below either sends a request whose callback sets its completion
     * flag, or sets the flag right away when there is nothing to send.
     */
    public void saveAll() {
        Toast.makeText(getActivity(), R.string.edit_saving, Toast.LENGTH_LONG).show();
        // The keyboard is hidden through whichever view currently has focus; with no focused view
        // this step is skipped.
        View view = coreActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) coreActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (outputUri != null) {
            AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PROFILE, AnalyticsHelper.PROFILE_CHANGE_IMAGE);
            BitmapUtil bitmapUtil = new BitmapUtil();
            String encodedImage = bitmapUtil.toBase64(outputUri);
            // A null encoding skips the upload and counts the image part as finished.
            if (encodedImage != null) {
                RequestUtil.MusicFeed.withTag(TAG).updatePicture(new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject responseEntity) {

                        // A JSON null result means no new URL came back, and the stored profile is
                        // left unchanged.
                        if (!responseEntity.get("result").isJsonNull()) {
                            String url = responseEntity.get("result").getAsString();
                            userProfile.setPicture(url);
                            final UserProfilePreference sharedPrefs = UserProfilePreference.getInstance();
                            sharedPrefs.writeUserProfile(userProfile, false);
                            // The event is posted on the main thread 1200 ms later. Being sticky,
                            // it also reaches subscribers that register for sticky events after it
                            // was posted.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final UserProfileChangedEvent event = new UserProfileChangedEvent();
                                    EventBus.getDefault().postSticky(event);
                                }
                            }, 1200);

                        }
                        isFinishedImage = true;
                        finishIfUpdated();
                    }

                    @Override
                    public void error(String errorCode) {
                        isFinishedImage = true;
                        finishIfUpdated();
                    }
                }, encodedImage);
            } else {
                isFinishedImage = true;
            }
        } else {
            isFinishedImage = true;
        }

        if (isDataChanged) {
            AnalyticsHelper.sendAction(AnalyticsHelper.CATEGORY_PROFILE, AnalyticsHelper.PROFILE_CHANGE_DATA);
            // The current text is taken as it stands, so a cleared field saves an empty string.
            userProfile.setLocation(mEditPageLocationEt.getText().toString());
            userProfile.setName(mEditPageNameEt.getText().toString());
            // Local storage is updated and the event posted before the server answers, so other
            // screens see the new values whatever the request's outcome.
            UserProfilePreference.updateUserProfile(userProfile);
            UserProfileChangedEvent event = new UserProfileChangedEvent();
            EventBus.getDefault().postSticky(event);
            RequestUtil.MusicFeed.withTag(TAG).updateUser(new ConnectionCallback<JsonObject>() {
                @Override
                public void success(JsonObject responseEntity) {
                    final UserProfilePreference sharedPrefs = UserProfilePreference.getInstance();
                    sharedPrefs.writeUserProfile(userProfile, true);
                    isFinishedData = true;
                    finishIfUpdated();
                }

                @Override
                public void error(String errorCode) {
                    isFinishedData = true;
                    finishIfUpdated();
                }
            }, userProfile.toRequestMap());
        } else {
            isFinishedData = true;
        }
        // Leave the screen shortly after saving starts; uploads continue in the background.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coreActivity != null) {
                    coreActivity.onBackPressed();
                }
            }
        }, 500);

    }

    /**
     * Each flag is true once its half of the save is done, either answered or skipped.
     */
    private boolean isFinishedImage = false;
    private boolean isFinishedData = false;

    // Resets the completion flags once both the image and the data requests have finished.
    private void finishIfUpdated() {
        // Runs from each request callback, so the reset happens at the later of the two
        // completions.
        if (isFinishedImage && isFinishedData) {
            isFinishedImage = false;
            isFinishedData = false;
        }
    }

    @OnClick(R.id.button_log_out)
    void logout() {
        new LogoutTask().execute();
    }

    /**
     * Logs out off the main thread while a non-cancelable spinner blocks the screen, then opens
     * the auth screen.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in the constructor, so the task must be built while the fragment is attached to
         * an activity.
         */
        private ProgressDialog progressDialog = new ProgressDialog(EditProfileActivity.this.getActivity(), R.style.SpinnerDialogTheme);

        public LogoutTask() {
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.setIndeterminate(true);

        }


        @Override
        protected Void doInBackground(Void... voids) {
            App.logout();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissal can fail if the dialog's window is already gone; the error is swallowed so
            // the auth screen still opens.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }

            Intent intent = new Intent(getActivity(), AuthActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the whole back stack, so back from the auth screen
            // cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
        }
    }
}
