/*
 * Records a short branded selfie video with the legacy camera API, lets the user review it, and
 * uploads it as a multipart request. onCreate gates the screen behind a terms dialog and loads
 * brands, while onResume rebuilds view references, checks permissions and opens the camera through
 * prepareCamera. Pressing record runs a three-step countdown; onCountDownEnd then starts
 * MediaRecorder, and either the optional duration countdown or another press stops it and switches
 * to playback of mediaFile. Upload or delete returns the screen to its camera state. Recording
 * state is not a flag: isRecording infers it from whether the brand list is visible, so the
 * visibility changes in hideViewsDuringRecording and showViewsAfterRecording act as the state
 * machine.
 */
package com.garrilin.streannott.selfie_ads;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity2;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.adapter.recycler.BrandsAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.elements.CameraPreview;
import com.garrilin.streannott.elements.CountDownAnimation;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.BrandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.solovyev.android.views.llm.LinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

@SuppressWarnings("deprecation")
public class SelfieAdCreateActivity extends BaseActivity2 implements BackHandledFragment.BackHandlerInterface, CountDownAnimation.CountDownListener {
    /**
     * The only media type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Minimum width and height, in pixels, that getCameraInstance wants from a preview size.
     */
    private static final int IMAGE_SIZE = 300;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The order matters: onRequestPermissionsResult reads grant results by index, where 0 is read
     * storage, 2 is camera and 3 is record audio.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Loaded from preferences in onCreate; init and the terms dialog read it, and a terms
     * acceptance updates and re-saves it.
     */
    UserDTO user;
    /**
     * Open legacy camera owned by this activity; it is replaced in prepareCamera, unlocked for
     * MediaRecorder while recording, and released in onPause and onDestroy.
     */
    private Camera mCamera;
    /**
     * Non-null only between prepareVideoRecorderOld and releaseMediaRecorder; releaseMediaRecorder
     * uses the null check to know whether the camera needs relocking.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Fragment that gets the first chance to consume a back press; it is set through the
     * BackHandlerInterface callback.
     */
    private BackHandledFragment selectedFragment;
    private CameraPreview mPreview;
    private RecyclerView selfie_brands_recycler_view;
    private LinearLayoutManager brandsLayoutManager;
    private TextView selfie_library_button;
    private LinearLayout selfie_ads_buttons_wrapper;
    private RelativeLayout selfie_camera_wrapper;
    private ImageView selfie_record_icon;
    private LinearLayout selfie_record_icon_wrapper;
    private LinearLayout selfie_watch_video_complete_wrapper_buttons;

    private FrameLayout camera_preview;
    private TextView selfie_name_textview;
    private TextView selfie_location_textview;
    private ImageView selfie_record_button;
    private ImageView selfie_choosen_brand;
    /**
     * Brand selected from the list; null means no brand, which blocks recording and is the state
     * after tapping the logo.
     */
    private BrandDTO choosenBrand;
    private RelativeLayout selfie_top_wrapper;
    private LinearLayout selfie_texts_wrapper;
    private LinearLayout selfie_start_recording_countdown;
    private TextView selfie_start_recording_countdown_textview;
    private TextView selfie_start_recording_countdown_starting_in;
    private CountDownAnimation countDownAnimation;
    /**
     * True from the start of the three-step pre-record countdown until onCountDownEnd consumes it
     * or stopRecording clears it; it tells the first countdown end apart from the
     * recording-duration end.
     */
    private boolean startedCountdown;
    /**
     * Start value of the countdown that stops recording, taken from the spinner; 0 means recording
     * runs until stopped by hand.
     */
    private int selectedTime = 0;
    /**
     * Which camera is open; getCameraInstance updates it, and it drives watermark mirroring,
     * orientation hints and the camcorder profile.
     */
    private int cameraFacing;
    private Spinner selfie_times_spinner;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    private RelativeLayout selfie_watch_video_wrappper;
    private VideoView selfie_watch_video_player;
    private View mSelfieAdCreateProgress;

    /**
     * Last file created by getOutputMediaFile; playback, upload and delete all use it.
     */
    private File mediaFile;

    /**
     * Maps a path's extension to a MIME type via the platform table, for example ".mp4" to
     * video/mp4; returns null when the extension is unknown.
     */
    static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 26 on, the locale is applied through the context that changeLocale returns,
        // which becomes the base. On older versions changeLocale is called for its effect on
        // newBase, and newBase itself is attached.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Helper.changeLocale(newBase, SharedPreferencesHelper.getSelectedLanguage()));
        } else {
            Helper.changeLocale(newBase, SharedPreferencesHelper.getSelectedLanguage());
            super.attachBaseContext(newBase);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied again before super.onCreate so that resources inflated by
        // setContentView use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selfie_ad_create);

        // On a set-top box the screen is replaced by the main layout; calling finish inside
        // onCreate means onResume, and with it the camera setup, never runs.
        if (Helper.checkIfSTB(SelfieAdCreateActivity.this)) {
            startActivity(new Intent(SelfieAdCreateActivity.this, MainLayoutActivity.class));
            finish();
        } else {
            // The screen is kept on so it does not dim or lock during a countdown or a recording.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            Logger.log("onCreate activity_selfie_ad ");
            new FirebaseAnalyticsBundleBuilder()
                    .appendScreen("Selfie Ads")
                    .buildAndSend("OpenScreen");
            // The player is set up here, once, rather than in init, so its MediaController
            // survives the view lookups that onResume repeats.
            initMediaPlayer();
            user = SharedPreferencesHelper.getUser();
            // The dialog and the brand request run together; the brand list fills in behind the
            // dialog when the response arrives.
            showTermsOfUseDialog();

            getAllBrands();
        }
    }

    private void initMediaPlayer() {
        selfie_watch_video_player = findViewById(R.id.selfie_watch_video_player);
        MediaController m = new MediaController(this);
        m.setAnchorView(selfie_watch_video_player);
        m.setMediaPlayer(selfie_watch_video_player);
        selfie_watch_video_player.setMediaController(m);
        // Returning true marks every playback error as handled, which suppresses the platform
        // error dialog and keeps the completion listener from firing on errors.
        selfie_watch_video_player.setOnErrorListener((mp, what, extra) -> true);

    }

    private void showTermsOfUseDialog() {

        // A null user falls through and still sees the dialog.
        if (user != null && user.isAcceptedSelfieAdsTerms()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.terms_and_conditions));
        TextView text = new TextView(this);
        int paddingDoubled = (int) getResources().getDimension(R.dimen.default_margins_double);
        text.setPadding(paddingDoubled, paddingDoubled, paddingDoubled, paddingDoubled);
        // The text is the notice, one space, then the link label; the spans below start right
        // after that space, so if the notice is 40 characters long the link covers index 41 to the
        // end.
        String termsOfUSe = getString(R.string.selfie_add_terms) + " " + getString(R.string.terms_and_cond);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(termsOfUSe);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_click_blue));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Tapping the link opens the reseller's terms URL in WebViewActivity; with no reseller or
        // URL the tap does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

                if (reseller != null && reseller.getTermsOfUseURL() != null) {
                    Intent footerIntent = new Intent(SelfieAdCreateActivity.this, WebViewActivity.class);
                    footerIntent.putExtra("intentWebURL", reseller.getTermsOfUseURL());
                    startActivity(footerIntent);
                }
            }
        };

        spannableStringBuilder.setSpan(foregroundColorSpan, getString(R.string.selfie_add_terms).length() + 1, termsOfUSe.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(styleSpan, getString(R.string.selfie_add_terms).length() + 1, termsOfUSe.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan, getString(R.string.selfie_add_terms).length() + 1, termsOfUSe.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what turns taps on the ClickableSpan into onClick calls; without
        // it the link text is only styled.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(spannableStringBuilder);
        text.setClickable(true);

        // Not cancelable, so the dialog can only be left through Yes or No.
        dialog.setCancelable(false);
        dialog.setView(text);

        SelfieAdCreateActivity selfieAdsActivity = this;
        // Declining leaves the screen through the normal back handling.
        dialog.setNegativeButton(getString(R.string.no), (dialog1, which) -> onBackPressed());

        // Acceptance is only recorded locally after the server confirms it; an error response or a
        // network failure backs out of the screen instead.
        dialog.setPositiveButton(getString(R.string.yes), (dialog2, which) -> {
            Logger.log("selfieTermsAccept");
            AppController.getInstance().getApiInterface().selfieTermsAccept(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull retrofit2.Response<Object> response) {
                    Logger.log("selfieTermsAccept" + response);
                    if (response.isSuccessful()) {
                        Logger.log("selfieTermsAccept" + response.body());
                        // Setting the flag and saving the user means showTermsOfUseDialog returns
                        // early on later visits.
                        user.setAcceptedSelfieAdsTerms(true);
                        SharedPreferencesHelper.saveUser(user);
                        Logger.log("SharedPreferencesHelper.getUser() " + SharedPreferencesHelper.getUser().isAcceptedSelfieAdsTerms());
                    } else {
                        try {
                            selfieAdsActivity.onBackPressed();
                            Logger.logError("selfieTermsAccept onFailure", new Throwable(response.errorBody().string()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    selfieAdsActivity.onBackPressed();
                    Logger.logError("selfieTermsAccept onFailure", t);
                }
            });
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, so view references, click listeners and default texts are
        // rebuilt each time the screen returns, and the camera is reopened through
        // verifyPermissions.
        init();
        // Runs after init and replaces the layout manager init chose, so the brand list is
        // horizontal in both orientations.
        setupScreen();
        SelfieAdCreateActivity selfieAdActivity = this;
        // The library button is wired here, after init has looked it up, and it is wired again on
        // each resume.
        selfie_library_button.setOnClickListener(v -> startActivity(new Intent(selfieAdActivity, SelfieAdsAllActivity.class)));
    }

    /**
     * Fills the duration spinner; a null or empty list hides it, and selectedTime is then left as
     * the caller set it.
     */
    private void populateTimes(List<String> times) {
        if (times == null || times.size() == 0) {
            selfie_times_spinner.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, times);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selfie_times_spinner.setAdapter(adapter);
            selfie_times_spinner.setVisibility(View.VISIBLE);
            selfie_times_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = (String) adapterView.getItemAtPosition(i);
                    if (item != null) {
                        // Entries carry a two-apostrophe suffix added by setChoosenBrand, which is
                        // stripped before parsing, so "30''" becomes 30.
                        selectedTime = Integer.valueOf(item.replace("''", ""));
                        Logger.log("onItemSelected item " + item);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // With nothing selected the recording has no timed stop.
                    selectedTime = 0;
                }
            });
        }
    }

    private void setChoosenBrand(BrandDTO brand) {

        // Picasso loads the logo asynchronously into the watermark image view.
        Picasso.get().load(brand.getLogo()).into(selfie_choosen_brand);

        Logger.log("brand.getPredefinedIntervals " + brand.getDurations());
        List<String> times = new ArrayList<>();
        if (brand.getDurations() != null) {
            // Each duration becomes a label such as 15 to "15''"; a brand with no durations yields
            // an empty list, which hides the spinner.
            for (Integer predefinedInterval : brand.getDurations()) {
                times.add(String.valueOf(predefinedInterval) + "''");
            }
        }
        populateTimes(times);

        this.choosenBrand = brand;
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        // The side menu starts hidden; showOrHideMainMenu toggles it later.
        findViewById(R.id.main_menu_fragment).setVisibility(View.GONE);

        // The receiver is registered only once per instance, even though init runs on every
        // resume; onDestroy unregisters it.
        if (tokenRefreshBroadcastReceiver == null) {
            tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
            registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
        }

        selfie_brands_recycler_view = findViewById(R.id.selfie_brands_recycler_view);
        selfie_library_button = findViewById(R.id.selfie_library_button);

        // The orientation picks a horizontal list in portrait and a vertical one in landscape, but
        // setupScreen, which onResume calls next, sets it back to horizontal.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            brandsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        } else {
            brandsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }
        selfie_brands_recycler_view.setHasFixedSize(true);
        selfie_brands_recycler_view.setLayoutManager(brandsLayoutManager);
        selfie_brands_recycler_view.setVisibility(View.VISIBLE);
        selfie_ads_buttons_wrapper = findViewById(R.id.selfie_ads_buttons_wrapper);
        selfie_camera_wrapper = findViewById(R.id.selfie_camera_wrapper);

        selfie_record_icon = findViewById(R.id.selfie_record_icon);
        selfie_record_icon_wrapper = findViewById(R.id.selfie_record_icon_wrapper);

        selfie_watch_video_complete_wrapper_buttons = findViewById(R.id.selfie_watch_video_complete_wrapper_buttons);

        selfie_watch_video_wrappper = findViewById(R.id.selfie_watch_video_wrappper);
        selfie_times_spinner = findViewById(R.id.selfie_times_spinner);

        camera_preview = (FrameLayout) findViewById(R.id.camera_preview);
        selfie_name_textview = findViewById(R.id.selfie_name_textview);
        selfie_location_textview = findViewById(R.id.selfie_location_textview);

        selfie_choosen_brand = findViewById(R.id.selfie_choosen_brand);
        selfie_record_button = findViewById(R.id.selfie_record_button);
        selfie_top_wrapper = findViewById(R.id.selfie_top_wrapper);
        selfie_texts_wrapper = findViewById(R.id.selfie_texts_wrapper);
        selfie_start_recording_countdown = findViewById(R.id.selfie_start_recording_countdown);
        selfie_start_recording_countdown_textview = findViewById(R.id.selfie_start_recording_countdown_textview);
        selfie_start_recording_countdown_starting_in = findViewById(R.id.selfie_start_recording_countdown_starting_in);

        Button selfie_ads_balance_button = findViewById(R.id.selfie_ads_balance_button);
        mSelfieAdCreateProgress = findViewById(R.id.selfieAdCreateProgress);

        // The balance is stored in cents and shown in dollars: 1250 becomes 12.5, shown as
        // "($12.5)". The amount comes from the user field loaded in onCreate.
        if (SharedPreferencesHelper.getUser() != null) {
            selfie_ads_balance_button.setText(getString(R.string.balance) + " ($" + user.getBalance() / 100.0 + ")");
        }

        SelfieAdCreateActivity selfieAdActivity = this;
        // Editing the name is blocked while recording. The dialog is created by Helper and its
        // EditText is looked up by id inside it.
        selfie_name_textview.setOnClickListener(view -> {
            if (selfieAdActivity.isRecording()) {
                return;
            }

            AlertDialog dialog = Helper.showAlertForEnterText(selfieAdActivity, selfieAdActivity.getString(R.string.enter_selfie_name), selfieAdActivity.getString(R.string.enter_selfie_name_text));
            EditText selfieNameET = dialog.findViewById(R.id.alert_email_edittext);

            if (selfieNameET != null) {
                selfieNameET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int color;
                        // A blank or whitespace-only value tints the field's underline with the
                        // error color; any other text tints it white. mutate keeps the tint from
                        // spreading to other views that share the drawable.
                        if (s.toString().trim().length() <= 0) {
                            color = ContextCompat.getColor(selfieAdActivity, R.color.color_error);
                            Drawable drawable = selfieNameET.getBackground();
                            drawable.mutate();
                            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        } else {
                            color = ContextCompat.getColor(selfieAdActivity, R.color.color_white);
                            Drawable drawable = selfieNameET.getBackground();
                            drawable.mutate();
                            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });
            }

            // The positive button gets its own listener so a blank name keeps the dialog open with
            // a toast instead of closing it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                if (selfieNameET.getText().toString().trim().length() > 0) {
                    selfie_name_textview.setText(selfieNameET.getText());
                    dialog.dismiss();
                } else {
                    Toast.makeText(selfieAdActivity, selfieAdActivity.getString(R.string.required_field), Toast.LENGTH_SHORT).show();
                }
            });
        });

        // Works the same way as the name dialog, but for the location label.
        selfie_location_textview.setOnClickListener(view -> {
            if (selfieAdActivity.isRecording()) {
                return;
            }

            AlertDialog dialog = Helper.showAlertForEnterText(selfieAdActivity, selfieAdActivity.getString(R.string.enter_selfie_location), selfieAdActivity.getString(R.string.enter_selfie_locaiton_text));
            EditText selfieLocationET = dialog.findViewById(R.id.alert_email_edittext);

            if (selfieLocationET != null) {
                selfieLocationET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int color;
                        if (s.toString().trim().length() <= 0) {
                            color = ContextCompat.getColor(selfieAdActivity, R.color.color_error);
                            Drawable drawable = selfieLocationET.getBackground();
                            drawable.mutate();
                            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        } else {
                            color = ContextCompat.getColor(selfieAdActivity, R.color.color_white);
                            Drawable drawable = selfieLocationET.getBackground();
                            drawable.mutate();
                            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                });
            }

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                if(selfieLocationET != null) {
                    if (selfieLocationET.getText().toString().trim().length() > 0) {
                        selfie_location_textview.setText(selfieLocationET.getText());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(selfieAdActivity, selfieAdActivity.getString(R.string.required_field), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });

        // Tapping the logo clears the brand choice; with choosenBrand null, recordBtnClick refuses
        // to start until another brand is picked.
        selfie_choosen_brand.setOnClickListener(view -> {
            if (selfieAdActivity.isRecording()) {
                return;
            }
            selfie_choosen_brand.setImageDrawable(null);
            selfie_times_spinner.setVisibility(View.GONE);

            selfieAdActivity.choosenBrand = null;
        });

        // Opens the camera right away if the permissions are already granted; otherwise the camera
        // opens from onRequestPermissionsResult.
        verifyPermissions();

        if (user != null) {
            // Default name: the first name, or the last name if there is no first name; otherwise
            // the layout text stays.
            if (!TextUtils.isEmpty(user.getFirstname())) {
                selfie_name_textview.setText(user.getFirstname());
            } else if (!TextUtils.isEmpty(user.getLastname())) {
                selfie_name_textview.setText(user.getLastname());
            }

            String locationKey = Helper.getCountryCode(this);
            String lastKnownCountry = SharedPreferencesHelper.getLastKnownCountry();
            String lastKnownCity = SharedPreferencesHelper.getLastKnownCity();

            // Location default in priority order: last known city plus the device country code,
            // for example "Berlin, DE"; then the last known country; then the user's profile
            // country.
            if (!TextUtils.isEmpty(locationKey) && !TextUtils.isEmpty(lastKnownCity)) {
                selfie_location_textview.setText(lastKnownCity + ", " + locationKey);
            } else if (!TextUtils.isEmpty(lastKnownCountry)) {
                selfie_location_textview.setText(lastKnownCountry);
            } else if (!TextUtils.isEmpty(user.getCountry())) {
                selfie_location_textview.setText(user.getCountry());
            }
        }
    }

    /**
     * Opens the camera and gives it a new preview view. The order matters: the old camera is
     * released before the new one is opened, and setupDisplayParams comes last because it needs
     * mCamera and finishes the activity when opening failed.
     */
    private void prepareCamera(int facing) {
        releaseCamera();
        mCamera = getCameraInstance(facing);
        mPreview = new CameraPreview(this, mCamera);
        camera_preview.removeAllViews();
        camera_preview.addView(mPreview);
        // Passing false lays out the watermarks mirrored when the front camera is open.
        setupWatermarks(false);
        setupScreen();
        setupDisplayParams();
    }

    /**
     * If write storage, camera or audio is missing, all four permissions are requested together
     * and the result arrives in onRequestPermissionsResult; read storage is requested but not
     * checked here.
     */
    public void verifyPermissions() {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioRecordingPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED || audioRecordingPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            prepareCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    /**
     * Opens the camera and sets preview and picture sizes. If open or any later setup step throws,
     * the activity is recreated; the return value is null only when open itself failed.
     */
    public Camera getCameraInstance(int facing) {
        Camera c = null;
        try {
            c = Camera.open(facing); // attempt to get a Camera instance
            cameraFacing = facing;
            Logger.log("this.cameraFacing  " + cameraFacing);
            Camera.Parameters params = c.getParameters();
            // Falls back to the first listed size when no size is at least 300 on both sides. With
            // sizes 176x144, 320x240, 640x480 in that order, the first one that fits is chosen:
            // 320x240.
            Camera.Size size = params.getSupportedPreviewSizes().get(0);

            for (Camera.Size s : params.getSupportedPreviewSizes()) {
                if (s.width >= IMAGE_SIZE && s.height >= IMAGE_SIZE) {
                    size = s;
                    break;
                }
            }

            params.setPreviewSize(size.width, size.height);

            // A picture size equal to the preview size is preferred; otherwise the first listed
            // picture size is used.
            Camera.Size sizePic = params.getSupportedPictureSizes().get(0);
            for (Camera.Size s : params.getSupportedPictureSizes()) {
                if (s.width == size.width && s.height == size.height) {
                    sizePic = s;
                    break;
                }
            }

            params.setPictureSize(sizePic.width, sizePic.height);
            c.setParameters(params);

            for (Camera.Size s : c.getParameters().getSupportedPreviewSizes()) {
                Logger.log("Camera.Sizeee size.width = " + s.width + " size.height = " + s.height);
            }

        } catch (Exception e) {
            Logger.logError("camera is unavailable ", e);
            recreate();
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * Bound from the layout. It stops and releases the current camera, then reopens the opposite
     * one through prepareCamera; with no open camera it does nothing.
     */
    public void switchCamera(View view) {
        if (mCamera != null) {
            if (mPreview != null) {
                mCamera.stopPreview();
            }

            mCamera.release();

            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                prepareCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                prepareCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
    }

    /**
     * Places the name and location texts and the brand logo. With the front camera and normal
     * false, texts go right and logo left, mirroring the front preview; otherwise texts go left
     * and logo right.
     */
    private void setupWatermarks(boolean normal) {
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) selfie_choosen_brand.getLayoutParams();
        RelativeLayout.LayoutParams textsParams = (RelativeLayout.LayoutParams) selfie_texts_wrapper.getLayoutParams();

        Logger.log("setupWatermarks(boolean normalizeView " + normal);
        if ((cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK) && !normal) {
            // removeRule exists only from API 17; below that, the opposite rule added earlier
            // stays on the params alongside the new one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                imageParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textsParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            textsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            selfie_texts_wrapper.setLayoutParams(textsParams);
            selfie_choosen_brand.setLayoutParams(imageParams);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textsParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imageParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            textsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            selfie_texts_wrapper.setLayoutParams(textsParams);
            selfie_choosen_brand.setLayoutParams(imageParams);
        }
    }

    /**
     * One press toggles: while recording it stops and cancels the running countdown; otherwise it
     * starts the pre-record countdown. The orientation is locked so a rotation cannot restart the
     * activity mid-capture.
     */
    private void recordBtnClick() {
        if (isRecording()) {
            stopRecording(false);
            cancelCountDownAnimation();
        } else {
            startStartCountdown();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * The recorder is always stopped. Only when fromResume is false does the UI switch to the
     * review state; onPause passes true so that tearing down the activity does not rebuild the
     * playback views.
     */
    private void stopRecording(boolean fromResume) {

        stopRecorder();
        if (!fromResume) {
            // Removing the preview leaves room for the recorded video. mediaUploaded reattaches
            // the same preview view later.
            camera_preview.removeAllViews();
            selfie_record_icon_wrapper.setVisibility(View.GONE);
            selfie_record_icon.clearAnimation();
            startedCountdown = false;
            selfie_texts_wrapper.setVisibility(View.GONE);
            selfie_choosen_brand.setVisibility(View.GONE);
            // The recorded file is not mirrored, so the watermarks go back to the normal layout
            // for review.
            setupWatermarks(true);
            selfie_watch_video_wrappper.setVisibility(View.VISIBLE);
            selfie_watch_video_complete_wrapper_buttons.setVisibility(View.VISIBLE);
            selfie_record_button.setVisibility(View.GONE);
            selfie_record_button.setImageResource(R.drawable.ic_record);
            showPreviewRecordedVideo();
        }
    }

    /**
     * Bound from the layout and active only while the record button is visible. Each missing field
     * shows its own alert, so up to three alerts can appear; an empty label or the placeholder
     * text counts as missing.
     */
    public void recordBtnClick(View view) {
        if (selfie_record_button.getVisibility() == View.VISIBLE) {
            boolean start = true;
            if (selfie_location_textview.getText() == null
                    || selfie_location_textview.getText().equals(getString(R.string.selfie_location))
                    || selfie_location_textview.getText().toString().trim().length() == 0) {
                Helper.showAlert(this, getString(R.string.enter_selfie_location), getString(R.string.enter_selfie_locaiton_text), getString(R.string.ok));
                start = false;
            }

            if (selfie_name_textview.getText() == null
                    || selfie_name_textview.getText().equals(getString(R.string.selfie_name))
                    || selfie_name_textview.getText().toString().trim().length() == 0) {
                Helper.showAlert(this, getString(R.string.enter_selfie_name), getString(R.string.enter_selfie_name_text), getString(R.string.ok));
                start = false;
            }

            if (choosenBrand == null) {
                Helper.showAlert(this, getString(R.string.choose_brand), getString(R.string.choose_brand_text), getString(R.string.ok));
                start = false;
            }

            if (start) {
                recordBtnClick();
            }
        }
    }

    /**
     * Each countdown step scales from 0.5 to 1.5 around its center while fading from opaque to
     * clear. AnimationSet(false) lets each child keep its own interpolator.
     */
    private void startCountDownAnimation(int count) {
        Animation scanimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaanimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scanimation);
        animationSet.addAnimation(alphaanimation);
        countDownAnimation.setAnimation(animationSet);
        countDownAnimation.setStartCount(count);
        countDownAnimation.start();
    }

    private void cancelCountDownAnimation() {
        countDownAnimation.cancel();
    }

    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        if (isRecording() || !startedCountdown) {
            stopRecording(false);
        } else {
            startedCountdown = false;
            selfie_start_recording_countdown_starting_in.setVisibility(View.GONE);
            // The views are hidden before the recorder starts, and hiding the brand list is what
            // makes isRecording report true from here on.
            hideViewsDuringRecording();
            initiateRecording();
            showRecordingIcon();
            startRecordingCountdown();
        }
    }

    /**
     * Blinks the recording dot: a 500 ms fade out, reversed, repeating forever, so one full blink
     * takes one second. clearAnimation in stopRecording ends it.
     */
    private void showRecordingIcon() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        selfie_record_icon_wrapper.setVisibility(View.VISIBLE);
        selfie_record_icon.startAnimation(animation);
    }

    private void startStartCountdown() {

        selfie_start_recording_countdown.setVisibility(View.VISIBLE);
        selfie_record_button.setImageResource(R.drawable.ic_stop);
        // ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39% opacity;
        // showViewsAfterRecording restores it to 255.
        selfie_record_button.setAlpha(100);
        startedCountdown = true;
        // A fresh CountDownAnimation counting from 3 is created each time, and its end is reported
        // to onCountDownEnd.
        initCountDownAnimation(3);
    }

    private void startRecordingCountdown() {

        // With no duration chosen the overlay is hidden and no end event comes, so only a press or
        // volume-down stops the recording.
        if (selectedTime > 0) {
            selfie_start_recording_countdown.setVisibility(View.VISIBLE);
            initCountDownAnimation(selectedTime);
        } else {
            selfie_start_recording_countdown.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the "starting in 3" overlay for the next recording.
     */
    private void resetStartingIn() {
        selfie_start_recording_countdown.setVisibility(View.VISIBLE);
        selfie_start_recording_countdown_starting_in.setVisibility(View.VISIBLE);
        selfie_start_recording_countdown_textview.setText("3");
        selfie_start_recording_countdown_textview.setVisibility(View.VISIBLE);
    }

    /**
     * Derived from layout state: the brand list is hidden only between hideViewsDuringRecording
     * and showViewsAfterRecording. During the pre-record countdown it is still visible, and after
     * a stop it stays hidden until an upload restores it.
     */
    private boolean isRecording() {
        return !(selfie_brands_recycler_view.getVisibility() == View.VISIBLE);
    }

    /**
     * stop throws if the recorder never received data; the catch logs this instead of crashing.
     * The camera is relocked so the activity owns it again.
     */
    private void stopRecorder() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                releaseMediaRecorder();
            }
            if (mCamera != null) {
                mCamera.lock();
            }

        } catch (Exception e) {
            Logger.logError("stopRecorder error", e);
        }
    }

    /**
     * The recorder is started only after it has been prepared; a failure during prepare has
     * already released it.
     */
    private void initiateRecording() {
        if (prepareVideoRecorderOld()) {
            try {
                Logger.log("Exception mMediaRecorder.start ");
                mMediaRecorder.start();
            } catch (Exception e) {
                Logger.logError("Exception mMediaRecorder.start ", e);
            }
        } else {
            releaseMediaRecorder();
        }
    }

    /**
     * Undoes hideViewsDuringRecording; making the brand list visible again is what makes
     * isRecording false.
     */
    private void showViewsAfterRecording() {
        Logger.log("showViewsAfterRecording");
        selfie_brands_recycler_view.setVisibility(View.VISIBLE);
        selfie_camera_wrapper.setVisibility(View.VISIBLE);
        selfie_top_wrapper.setVisibility(View.VISIBLE);
        selfie_record_button.setVisibility(View.VISIBLE);
        selfie_ads_buttons_wrapper.setVisibility(View.VISIBLE);
        selfie_record_button.setAlpha(255);
        resetStartingIn();
    }

    private void hideViewsDuringRecording() {
        selfie_brands_recycler_view.setVisibility(View.GONE);
        selfie_camera_wrapper.setVisibility(View.GONE);
        selfie_ads_buttons_wrapper.setVisibility(View.GONE);
        selfie_top_wrapper.setVisibility(View.GONE);
    }

    /**
     * Replaces the previous animation object, so cancelCountDownAnimation only affects the latest
     * countdown.
     */
    private void initCountDownAnimation(int count) {
        countDownAnimation = new CountDownAnimation(selfie_start_recording_countdown_textview, count);
        countDownAnimation.setCountDownListener(this);
        startCountDownAnimation(count);
    }

    /**
     * Create a file Uri for saving a video
     */
    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Sets up MediaRecorder in the order it requires: camera, then sources, then format or
     * profile, then output file, then prepare. Returns false and releases the recorder on any
     * exception.
     */
    private boolean prepareVideoRecorderOld() {
        try {
            mMediaRecorder = new MediaRecorder();
            // Unlock and set camera to MediaRecorder
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);

            // The orientation hint rotates playback metadata only: portrait front 270, portrait
            // back 90, landscape 0. The front value is the back value mirrored.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mMediaRecorder.setOrientationHint(270);
                } else {
                    mMediaRecorder.setOrientationHint(90);
                }
            } else {
                mMediaRecorder.setOrientationHint(0);
            }

            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

            CamcorderProfile camcorderProfile;
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camcorderProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_HIGH);
            } else {
                camcorderProfile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH);
            }

            Logger.log("camcorderProfile QUALITY_HIGH " + camcorderProfile);
            // If no high-quality profile exists for the camera, an MPEG-4 fallback is used: 24
            // fps, 2,500,000 bit/s, default encoders. Otherwise setProfile sets format, encoders,
            // size and rates together.
            if (camcorderProfile == null) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setVideoFrameRate(24);
                mMediaRecorder.setVideoEncodingBitRate(2500000);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            } else {
                mMediaRecorder.setProfile(camcorderProfile);
            }

            // This also sets the mediaFile field, which later review and upload code reads.
            mMediaRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_VIDEO).toString());

            mMediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            Logger.logError("IllegalStateException preparing MediaRecorder: ", e);
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Logger.logError("IOException preparing MediaRecorder: ", e);
            releaseMediaRecorder();
            return false;
        } catch (Exception e) {
            Logger.logError("Exception preparing MediaRecorder: ", e);
            releaseMediaRecorder();
            return false;
        }
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     * Relocking hands the camera back to this process after the recorder lets it go.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    /**
     * Builds a new file under the app's private data directory in a selfieAds folder, named AD_
     * plus a timestamp to the second plus .mp4. It also stores the file in mediaFile. Returns null
     * if the folder cannot be created or the type is not video.
     */
    private File getOutputMediaFile(int type) {
        PackageInfo info = null;

        PackageManager m = getPackageManager();
        String s = getPackageName();

        try {
            info = m.getPackageInfo(s, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String path = info.applicationInfo.dataDir;

        File folder = new File(path + "/selfieAds");

        if (!folder.exists()) {
            boolean made = folder.mkdirs();
            if (!made) {
                Logger.log("failed to create directory");
                return null;
            } else {
                Logger.log("create directory success " + folder);
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(folder.getPath() + File.separator + "AD_" + timeStamp + ".mp4");
            // deleteOnExit only acts when the VM shuts down normally; upload and delete remove the
            // file explicitly.
            mediaFile.deleteOnExit();
            mediaFile.setLastModified(System.currentTimeMillis());
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Releasing lets other apps open the camera. The field is cleared so a later release skips it.
     */
    private void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.release();        // release the camera for other applications
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            try {
                // Indices follow PERMISSIONS_STORAGE; slot 1, write storage, is not checked. An
                // empty result array, as when the request is interrupted, throws and is caught,
                // which also finishes the screen.
                boolean cameraPermission = (grantResults[2] == PackageManager.PERMISSION_GRANTED);
                boolean storagePermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                boolean audioRecordingPermission = (grantResults[3] == PackageManager.PERMISSION_GRANTED);
                if (cameraPermission && storagePermission && audioRecordingPermission) {
                    prepareCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    Toast.makeText(this, getString(R.string.selfie_ads_permissions_not_allowed), Toast.LENGTH_LONG).show();
                    super.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                super.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.log("onConfigurationChanged called " + isRecording());
        super.onConfigurationChanged(newConfig);
        // While recording, the brand list manager is left alone; the preview is resized either
        // way.
        if (!isRecording()) {
            setupScreen();
        }
        setupDisplayParams();
    }

    /**
     * Resets the brand list to a horizontal layout manager in every orientation.
     */
    private void setupScreen() {
        brandsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selfie_brands_recycler_view.setHasFixedSize(true);
        selfie_brands_recycler_view.setLayoutManager(brandsLayoutManager);
    }

    /**
     * When no camera is open, the activity finishes. Otherwise the preview frame is sized from the
     * screen. Portrait 1080x1920: 1920/16*9 = 1080 is not < 1080, so height = 1080/9*16 = 1920 and
     * width = 1080. Landscape 1920x1080: 1920/16*9 = 1080 is not < 1080, so width = 1080/9*16 = 1920 and
     * height = 1080. Each division truncates before the multiply.
     */
    private void setupDisplayParams() {
        if (mCamera == null) {
            finish();
        } else {

            // Portrait at ROTATION_0 needs 90 and landscape at ROTATION_0 needs 0; unmatched
            // landscape cases stay at 0.
            int rotationDegrees = 0;
            int rotation;
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:

                    if (!isLandscape) {
                        rotationDegrees = 90;
                    }

                    break;
                case Surface.ROTATION_90:
                    if (!isLandscape) {
                        rotationDegrees = 270;
                    }
                    break;
                case Surface.ROTATION_180:

                    if (!isLandscape) {
                        rotationDegrees = 270;
                    } else {
                        rotationDegrees = 180;
                    }

                    break;
                case Surface.ROTATION_270:
                    if (!isLandscape) {
                        rotationDegrees = 90;
                    } else {
                        rotationDegrees = 180;
                    }
                    break;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int previewHeight = displayMetrics.heightPixels;
            int previewWidth = displayMetrics.widthPixels;

            if (isLandscape) {
                // Wide landscape screens divide by 10 instead of 9. For 2400x1080, 2400/16*9 =
                // 1350 is not < 1080, so the else branch applies. For 1600x1080, 1600/16*9 = 900 <
                // 1080, so width = 1080/10*16 = 1728.
                if (previewWidth / 16 * 9 < previewHeight) {
                    camera_preview.getLayoutParams().width = previewHeight / 10 * 16;
                    camera_preview.getLayoutParams().height = previewHeight;
                } else {

                    camera_preview.getLayoutParams().width = previewHeight / 9 * 16;
                    camera_preview.getLayoutParams().height = previewHeight;
                }
            } else {
                // Example for a wider portrait screen: 1200x1920 gives 1920/16*9 = 1080 < 1200, so
                // height = 1200/10*16 = 1920 and width = 1200.
                if (previewHeight / 16 * 9 < previewWidth) {
                    camera_preview.getLayoutParams().height = previewWidth / 10 * 16;
                    camera_preview.getLayoutParams().width = previewWidth;
                } else {
                    camera_preview.getLayoutParams().height = previewWidth / 9 * 16;
                    camera_preview.getLayoutParams().width = previewWidth;
                }
            }

            // The preview is rotated to match the display. The recorded file's rotation comes
            // separately from setOrientationHint.
            mCamera.setDisplayOrientation(rotationDegrees);
        }
    }

    private void populateBrands(List<BrandDTO> brandList) {
        SelfieAdCreateActivity activity = this;
        BrandsAdapter adapter = new BrandsAdapter(this, brandList, brand -> {
            // The duration is reset first so a brand with no durations, whose spinner is hidden,
            // does not inherit the previous brand's value.
            activity.selectedTime = 0;
            activity.setChoosenBrand(brand);
        });

        selfie_brands_recycler_view.setAdapter(adapter);
    }

    /**
     * Bound from the layout. It hides the review buttons while playing. On completion it reloads
     * mediaFile and pauses at the start, so the first frame shows, then brings the buttons back.
     */
    public void previewRecordedVideo(View view) {
        if (selfie_watch_video_player != null) {
            selfie_watch_video_complete_wrapper_buttons.setVisibility(View.GONE);
            selfie_watch_video_player.start();

            SelfieAdCreateActivity activity = this;
            selfie_watch_video_player.setOnCompletionListener(mp -> {
                Logger.log("onCompletion");
                activity.selfie_watch_video_complete_wrapper_buttons.setVisibility(View.GONE);
                activity.selfie_watch_video_player.stopPlayback();
                activity.selfie_watch_video_player.setVideoPath(activity.mediaFile.getPath());
                activity.selfie_watch_video_player.start();
                activity.selfie_watch_video_player.pause();
                activity.selfie_watch_video_wrappper.setVisibility(View.VISIBLE);
                activity.selfie_watch_video_complete_wrapper_buttons.setVisibility(View.VISIBLE);
            });
        }
    }


    /**
     * Despite its name, this opens SelfieAdsSettingsActivity instead of showing a dialog.
     */
    public void showUpdateAccountDialog(View view) {
        startActivity(new Intent(this, SelfieAdsSettingsActivity.class));
    }

    /**
     * Loads the new recording into the player. Calling start then pause once prepared shows the
     * first frame without playing, which gives the review screen a still image.
     */
    public void showPreviewRecordedVideo() {
        if (mediaFile != null && mediaFile.exists() && selfie_watch_video_player != null) {

            Logger.log("mediaFile getTotalSpace  " + mediaFile.getTotalSpace());
            Logger.log("mediaFile length  " + mediaFile.length());

            setupWatermarks(true);
            selfie_watch_video_player.setVisibility(View.VISIBLE);
            selfie_texts_wrapper.setVisibility(View.VISIBLE);
            selfie_choosen_brand.setVisibility(View.VISIBLE);

            selfie_watch_video_player.setVideoPath(mediaFile.getPath());
            SelfieAdCreateActivity activity = this;
            selfie_watch_video_player.setOnPreparedListener(mp -> {
                activity.selfie_watch_video_player.start();
                activity.selfie_watch_video_player.pause();
            });

            Logger.log("mediaFile.exists " + mediaFile.exists() + " dir: " + mediaFile.getPath());
        }
    }

    /**
     * Bound from the layout. Nothing is sent until the user confirms in the dialog; the request
     * then runs on the io scheduler and its result is handled on the main thread.
     */
    public void upload(View view) {
        if (mediaFile == null) {
            return;
        }

        if (selfie_watch_video_player.isPlaying()) {
            selfie_watch_video_player.stopPlayback();
        }

        AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_upload), getString(R.string.are_you_sure_upload_text));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            showProgressBar();

            String mediaPath = mediaFile.getPath();
            // The server file name is a random UUID plus the local extension, for example a UUID
            // followed by ".mp4"; the local timestamp name is not sent.
            String filename = UUID.randomUUID().toString() + mediaPath.substring(mediaPath.lastIndexOf("."));
            String brandId = choosenBrand.getId();
            String name = selfie_name_textview.getText().toString();
            String location = selfie_location_textview.getText().toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse(getMimeType(mediaFile.getPath())), mediaFile);
            // The video goes in a multipart part named "file"; brand id, name and location travel
            // as separate parameters of uploadSelfieAd.
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file", requestBody);

            AppController.getInstance().getSelfieAdApiInterface().uploadSelfieAd(
                    SharedPreferencesHelper.getFullAccessToken(),
                    SharedPreferencesHelper.getXAuthToken(),
                    filename, brandId, name, location, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> response) {
                            Logger.log("subscrive uploadSelfieAd " + response);
                            if (response.isSuccessful()) {
                                Logger.log("subscrive uploadSelfieAd " + response.body());

                                // mediaUploaded hides the progress bar itself, so the success path
                                // does not call hideProgressBar here.
                                mediaUploaded();


                            } else {
                                hideProgressBar();
                                if (response.errorBody() != null) {
                                    try {
                                        JSONObject jObjError = null;
                                        String errorBodyString = null;
                                        try {
                                            errorBodyString = response.errorBody().string();
                                            jObjError = new JSONObject(errorBodyString);
                                            // An INSUFFICIENT_BALANCE status ends handling with
                                            // the progress bar hidden and no failure alert. An
                                            // error body that is not JSON throws JSONException,
                                            // which the outer catch turns into a toast plus the
                                            // failure alert.
                                            if (jObjError.getString("status") != null && jObjError.getString("status").equals("INSUFFICIENT_BALANCE")) {
                                                return;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Helper.showAlert(SelfieAdCreateActivity.this, getString(R.string.upload_failed), getString(R.string.upload_failed_text), getString(R.string.ok));
                                        Logger.logError("uploadSelfieAd error ", new Throwable(errorBodyString));
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                        Helper.showAlert(SelfieAdCreateActivity.this, getString(R.string.upload_failed), getString(R.string.upload_failed_text), getString(R.string.ok));
                                    }
                                } else {
                                    Helper.showAlert(SelfieAdCreateActivity.this, getString(R.string.upload_failed), getString(R.string.upload_failed_text), getString(R.string.ok));
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressBar();
                            Logger.logError("uploadSelfieAd error ", e);
                            Helper.showAlert(SelfieAdCreateActivity.this, getString(R.string.upload_failed), getString(R.string.upload_failed_text), getString(R.string.ok));
                        }
                    });
        });
    }

    /**
     * Resets the screen after a successful upload. It opens the library and, underneath it, puts
     * this screen back into the camera state: the preview is reattached, the recording views are
     * restored, and the local file is deleted.
     */
    final void mediaUploaded() {
        hideProgressBar();
        startActivity(new Intent(SelfieAdCreateActivity.this, SelfieAdsAllActivity.class));

        if (selfie_watch_video_player.isPlaying()) {
            selfie_watch_video_player.stopPlayback();
        }

        // The preview is detached from any parent first, because a view that already has a parent
        // cannot be added again.
        if (mPreview.getParent() != null) {
            ((ViewGroup) mPreview.getParent()).removeView(mPreview);
        }
        camera_preview.addView(mPreview);

        selfie_watch_video_wrappper.setVisibility(View.GONE);
        // Restoring the brand list here is what makes isRecording false again.
        showViewsAfterRecording();
        setupWatermarks(false);
        if (mediaFile != null) {
            mediaFile.delete();
        }

        new FirebaseAnalyticsBundleBuilder().buildAndSend("UploadedSelfieAd");
        selfie_watch_video_complete_wrapper_buttons.setVisibility(View.GONE);

    }

    /**
     * Shows the progress view during the upload; it is hidden on success, on error responses and
     * on failures.
     */
    private void showProgressBar() {
        mSelfieAdCreateProgress.setVisibility(View.VISIBLE);
    }

    final void hideProgressBar() {
        mSelfieAdCreateProgress.setVisibility(View.GONE);
    }

    /**
     * Confirming deletes the recorded file and replaces this screen with a fresh instance.
     */
    public void deleteVideo(View view) {

        // The dialog's own positive listener is replaced so confirming runs the delete and restart
        // below.
        AlertDialog dialog = Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_delete_selfie_title), getString(R.string.are_you_sure_delete_selfie_text));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
            dialog.dismiss();
            if (mediaFile != null) {
                mediaFile.delete();
            }
            startActivity(new Intent(SelfieAdCreateActivity.this, SelfieAdCreateActivity.class));
            finish();
        });
    }

    /**
     * Bound from the layout; the cash-out flow lives entirely in Helper.
     */
    public void cash_out(View view) {
        Helper.showAlertForCashOut(SelfieAdCreateActivity.this);
    }


    /**
     * The menu is toggled by its current visibility, with a slide-in from the right when shown and
     * a slide-out when hidden. Null is passed when the call comes from a key press.
     */
    public void showOrHideMainMenu(View view) {
        View menu = findViewById(R.id.main_menu_fragment);
        boolean show = menu.getVisibility() != View.VISIBLE;
        menu.setVisibility(show ? View.VISIBLE : View.GONE);
        menu.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.slide_in_from_right : R.anim.slide_out_to_right));
    }

    /**
     * Volume-down toggles recording like the record button but skips the name, location and brand
     * checks. KEYCODE_STB_POWER shows or hides the main menu. The event is still passed to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                recordBtnClick();
                break;


            case KeyEvent.KEYCODE_STB_POWER:
                showOrHideMainMenu(null);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Kept so that onBackPressed can ask this fragment first.
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the press by returning true; otherwise, or with no fragment, the
        // activity's default back handling runs.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A recording in progress is stopped without switching to review. Recorder and camera are
        // then released so other apps can use the camera, and onResume reopens it.
        stopRecording(true);

        releaseMediaRecorder();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // Exceptions are swallowed, for example when the receiver was never registered because
        // onCreate finished early.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
            releaseMediaRecorder();
            releaseCamera();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Requests the brand list asynchronously; Retrofit delivers the callback on the main thread.
     * On failure or an empty body the list stays empty and only a log entry is written.
     */
    public void getAllBrands() {
        Logger.log("getAllBrands  ");
        AppController.getInstance().getApiInterface().getAllBrands(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<BrandDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<BrandDTO>> call, @NonNull Response<List<BrandDTO>> response) {
                        Logger.log("getAllBrands response " + response.body());
                        if (response.isSuccessful() && response.body() != null) {
                            populateBrands(response.body());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<BrandDTO>> call, @NonNull Throwable t) {
                        Logger.logError("getAllBrands error ", t);
                    }
                });
    }

    /**
     * Registered in init for the "tokenBroadcastReceiverIntent" action; its handler is empty, so
     * these broadcasts change nothing on this screen.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
