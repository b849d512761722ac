/*
 * Lets a signed-in user view and edit their profile. init binds the form and loads the stored
 * user, getPolls adds server-defined registration questions below the form, and populateUser fills
 * the fields from that user. Submitting runs registerUser, which checks the form and the poll
 * answers and sends them through editUser. The avatar is replaced by cropping an image and
 * uploading it in onActivityResult, and changePassword opens a dialog that leads to
 * sendPostToChangePassword. Both network calls answer a 401 by asking RetrofitTasks to refresh the
 * token under a tag, and TokenRefreshBroadcastReceiver reruns the matching step when a broadcast
 * carrying that tag arrives.
 */
package com.garrilin.streannott.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.insidechat.util.BaseUtils;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.listener.OnImageUploadCallback;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.reseller.Poll;
import com.garrilin.streannott.model.reseller.PollDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserPollAnswer;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.CountryDetails;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * onActivityResult treats only results carrying this request code as crop results. Any other
     * code leaves the image URI null, so nothing is uploaded.
     */
    private static final int REQUEST_CODE_PROFILE_IMAGE_PICKER = 203;

    /**
     * Stored user loaded by init and read by populateUser and getUserAnswers. After an avatar
     * upload it is replaced by the user the server returns.
     */
    private UserDTO user;
    /**
     * Date of birth sent with each edit. It is set from the stored user or from the date picker,
     * and stays 0 when neither supplies one.
     */
    private long birthDate;
    private EditText register_firstname, register_lastname, register_address, register_username, register_phone, register_state, register_city, register_zip;
    private Button register_password;
    private Button register_button;
    private Spinner register_country;
    private EditText register_birth_date;
    private LinearLayout additional_wrapper, profile_poll_wrapper;
    /**
     * These three lists are built by the poll response and stay null until it arrives;
     * registerUser checks for null, so submitting early skips the poll answers. Each widget's tag
     * holds its poll id, and pollRequiredIds lists the ids that must be answered.
     */
    private ArrayList<Spinner> pollSpinners;
    private List<EditText> pollEdittexts;
    private List<String> pollRequiredIds;
    private ResellerDTO resellerDTO;
    private Switch register_gender;
    /**
     * Last edit request, kept so the token-refresh receiver can resend it unchanged after a 401.
     */
    private RegisterUser paramsEditedUser;
    private Target actionBarIconTarget;
    private ImageView ivSelectIcon;

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Users who signed in automatically, skipped login or have no stored user are sent to
        // SettingsActivity, and this activity finishes without building its views. super.onCreate
        // still runs first, as every Activity must call it.
        if (SharedPreferencesHelper.getResellerBasic().isAutoSignIn() || SharedPreferencesHelper.getLoggedWithSkip() || SharedPreferencesHelper.getUser() == null) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {

            // The locale is applied before super.onCreate and setContentView, so the layout's
            // strings resolve in the selected language.
            Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_profile);

            new FirebaseAnalyticsBundleBuilder().appendScreen("My Profile").buildAndSend("OpenScreen");

            // Order matters here. init loads the user and binds the views the later steps use, and
            // populateCountries must fill the spinner before populateUser selects a position in
            // it. getPolls only starts a request, so the poll widgets appear later.
            init();
            populateCountries();
            selectProfileIcon();
            getPolls();
            populateUser(user);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies each non-null field of the stored user into the form and leaves fields without a
     * value at their layout defaults. A stored username also disables the username field, so a
     * user who has one cannot change it.
     */
    private void populateUser(UserDTO userDTO) {
        Logger.log("populateUser " + userDTO.toString());
        if (userDTO.getAddress() != null) {
            register_address.setText(userDTO.getAddress());
        }

        if (userDTO.getFirstname() != null) {
            register_firstname.setText(userDTO.getFirstname());
        }
        if (userDTO.getLastname() != null) {
            register_lastname.setText(userDTO.getLastname());
        }

        if (userDTO.getPhone() != null) {
            register_phone.setText(userDTO.getPhone());
        }
        if (userDTO.getState() != null) {
            register_state.setText(userDTO.getState());
        }
        if (userDTO.getUsername() != null) {
            register_username.setText(userDTO.getUsername());
            register_username.setEnabled(false);
        }

        if (userDTO.getGender() != null) {
            // Gender code 1 checks the switch and any other non-null code leaves it unchecked,
            // matching the 1 or 0 that registerUser sends back.
            register_gender.setChecked(userDTO.getGender() == 1);
        }
        // A date of birth of 0 counts as unset, so the field stays empty and birthDate stays 0.
        // Otherwise birthDate gets the same millisecond value, because wrapping it in a Date and
        // calling getTime returns it unchanged.
        if (userDTO.getDateOfBirth() != 0) {
            register_birth_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(userDTO.getDateOfBirth()));
            birthDate = new java.util.Date(userDTO.getDateOfBirth()).getTime();
        }
        if (userDTO.getCity() != null) {
            register_city.setText(userDTO.getCity());
        }
        if (userDTO.getCountry() != null) {
            // findCountry returns a spinner position that already accounts for the prompt row.
            register_country.setSelection(findCountry(userDTO.getCountry()));
        }

        // Zip 0 is treated as unset. It is the same value registerUser sends when the zip box
        // holds no number.
        if (userDTO.getZip() != null && userDTO.getZip() != 0) {
            register_zip.setText(String.valueOf(userDTO.getZip()));
        }

    }

    /**
     * Maps a country name to its spinner position. The counter rises before each comparison
     * because position 0 is the prompt that populateCountries adds. So the first entry of
     * CountryDetails.country yields 1 and the third yields 3. A name not in the list returns 0,
     * which selects the prompt.
     */
    private int findCountry(String country) {
        int counter = 0;
        for (String cnt : CountryDetails.country) {
            counter++;
            if (country.equals(cnt)) {
                return counter;
            }
        }
        return 0;
    }

    private void populateCountries() {
        ArrayList<String> data = new ArrayList<>();
        // Position 0 is the prompt row. registerUser treats it as no country selected and sends
        // null.
        data.add(getString(R.string.select_country));
        data.addAll(Arrays.asList(CountryDetails.country));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, data);
        register_country.setAdapter(dataAdapter);
    }

    /**
     * Binds the form views, loads the stored user and the full reseller, registers the
     * token-refresh receiver and adjusts the gender switch tint. When no user is stored, it
     * finishes the activity and returns before the receiver is registered.
     */
    @SuppressLint("ResourceType")
    protected void init() {
        register_address = findViewById(R.id.register_address);
        register_firstname = findViewById(R.id.register_firstname);
        register_lastname = findViewById(R.id.register_lastname);
        register_password = findViewById(R.id.register_password);
        register_phone = findViewById(R.id.register_phone);
        register_state = findViewById(R.id.register_state);
        register_username = findViewById(R.id.register_username);
        register_gender = findViewById(R.id.register_gender);
        register_birth_date = findViewById(R.id.register_birth_date);
        register_city = findViewById(R.id.register_city);
        register_country = findViewById(R.id.register_country);
        register_zip = findViewById(R.id.register_zip);
        additional_wrapper = findViewById(R.id.additional_wrapper);
        additional_wrapper.setVisibility(View.VISIBLE);
        register_button = findViewById(R.id.register_button);
        profile_poll_wrapper = findViewById(R.id.profile_poll_wrapper);

        // Password changes go through a separate dialog rather than a form field, so this button
        // only opens that dialog.
        register_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        user = SharedPreferencesHelper.getUser();

        ivSelectIcon = findViewById(R.id.ivSelectIcon);

        if (user == null) {
            finish();
            return;
        }

        if (user.getUsername() != null) {
            // A text drawable made from the username serves as a placeholder. If the user also has
            // an image, ImageLoader then sets that image on the same view.
            ivSelectIcon.setImageDrawable(BaseUtils.createTextDrawable(user.getUsername()));
        }
        if (user.getImage() != null) {
            ImageLoader.getInstance(this).setImage(ivSelectIcon, user.getImage());
        }

        resellerDTO = SharedPreferencesHelper.getFullReseller();

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Registered as not exported, so only broadcasts from inside this app reach it. It has to
        // be unregistered in onDestroy.
        ContextCompat.registerReceiver(this, tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The color resource is read as a string and compared with opaque black. In that case the
        // switch thumb and track are tinted from this state list, whose states are checked in
        // order: disabled gives white, checked gives grey and any other state light grey. A
        // disabled switch therefore stays white even when checked.
        if (getResources().getString(R.color.default_theme_color).equals("#ff000000")) {
            ColorStateList colorStateListButton = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{

                            Color.WHITE,
                            Color.GRAY,
                            Color.LTGRAY
                    }
            );
            Drawable wrappedDrawable = DrawableCompat.wrap(register_gender.getThumbDrawable());
            DrawableCompat.setTintList(wrappedDrawable, colorStateListButton);
            Drawable wrappedDrawable1 = DrawableCompat.wrap(register_gender.getTrackDrawable());
            DrawableCompat.setTintList(wrappedDrawable1, colorStateListButton);
        }

    }

    private void selectProfileIcon() {
        // Tapping the avatar starts the crop flow, whose result comes back through
        // onActivityResult.
        ivSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });
    }

    private void cropImage() {
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(ProfileActivity.this);
    }

    /**
     * Turns a successful crop into an upload: the cropped image is decoded, written as PNG to a
     * new file in the cache directory and passed to RetrofitTasks.uploadAvatar. A cancelled or
     * failed crop leaves imageUri null and does nothing. An IOException while reading or writing
     * only prints the stack trace, so the avatar stays as it was.
     */
    @Override
    public void onActivityResult(int requestType, int resultCode, Intent i) {
        Uri imageUri = null;
        switch (requestType) {
            case REQUEST_CODE_PROFILE_IMAGE_PICKER:
                CropImage.ActivityResult result = CropImage.getActivityResult(i);
                if (resultCode == RESULT_OK) {
                    imageUri = result.getUri();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
                break;
        }
        if (imageUri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                // Naming the file by the current time in milliseconds gives each upload its own
                // cache file.
                File fileCache = new File(getCacheDir(), System.currentTimeMillis() + ".png");
                fileCache.createNewFile();
                fileCache.deleteOnExit();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so compress ignores the quality argument of 0.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(fileCache);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
                // On success, the returned user replaces the field and the avatar shows the local
                // bitmap rather than a fresh download.
                RetrofitTasks.uploadAvatar(this, fileCache, new OnImageUploadCallback() {
                    @Override
                    public void uploaded(UserDTO user) {
                        ProfileActivity.this.user = user;
                        ivSelectIcon.setImageBitmap(bitmap);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // This happens on the redirect path of onCreate and when init returns before registering.
        // unregisterReceiver throws for a receiver it does not hold, and this catch absorbs that.
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            // receiver may not have been registered
        }
        super.onDestroy();
    }

    /**
     * Submit handler taking the clicked View. It checks the username, first name and last name in
     * that order and stops at the first failure with an error mark and an alert. Only when online
     * does it then gather poll answers, build the RegisterUser and pass it to editUser.
     */
    public void registerUser(View view) {

        // The trimmed length must be at least 6, so "alice" (5) fails and "alice1" passes. The
        // value sent later is the untrimmed text.
        if (register_username.getText().toString().trim().length() < 6) {
            register_username.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_username), getString(R.string.ok));
            return;
        }

        if (register_firstname.getText().toString().trim().length() == 0) {
            register_firstname.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_firstname), getString(R.string.ok));
            return;
        }

        if (register_lastname.getText().toString().trim().length() == 0) {
            register_lastname.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_lastname), getString(R.string.ok));
            return;
        }
        // When offline, nothing further is checked or sent; only the network dialog appears.
        if (ConnectionHelper.isConnectedToInternet(this)) {
            Map<String, String> additionalFields = new HashMap<>();
            // A spinner at position 0 is unanswered. It blocks submission only if its poll id is
            // required, and the alert names it by the selected item, which is the question prompt.
            // An answered spinner stores the chosen answer text under its poll id.
            if (pollSpinners != null && pollSpinners.size() > 0) {
                for (Spinner spinner : pollSpinners) {
                    if (spinner.getSelectedItemPosition() == 0) {
                        if (pollRequiredIds != null && pollRequiredIds.contains(spinner.getTag().toString())) {
                            Helper.showAlert(this, getString(R.string.answer_required), getString(R.string.please_answer) + ": " + spinner.getSelectedItem(), getString(R.string.ok));
                            return;
                        }
                    } else {
                        additionalFields.put(spinner.getTag().toString(), spinner.getSelectedItem().toString());
                    }
                }
            }
            // Text answers follow the same rule, and the alert names the question by the field's
            // hint. Length is checked without trimming, so only a completely empty box counts as
            // unanswered.
            if (pollEdittexts != null && pollEdittexts.size() > 0) {
                for (EditText edittext : pollEdittexts) {
                    if (edittext.getText().toString().length() == 0) {
                        if (pollRequiredIds != null && pollRequiredIds.contains(edittext.getTag().toString())) {
                            Helper.showAlert(this, getString(R.string.answer_required), getString(R.string.please_answer) + ": " + edittext.getHint(), getString(R.string.ok));
                            return;
                        }
                    } else {
                        additionalFields.put(edittext.getTag().toString(), edittext.getText().toString());
                    }
                }
            }
            // Empty or non-numeric zip text makes Integer.valueOf throw, and the catch leaves zip
            // at 0, which populateUser later treats as no zip. For example, "12a" sends 0 and
            // "04100" sends 4100.
            int zip = 0;
            try {
                zip = Integer.valueOf(register_zip.getText().toString());
            } catch (Exception e) {
            }

            ArrayList<String> reseller_id = new ArrayList<>();

            // The gender switch is sent as 1 when checked and 0 when not. The country prompt at
            // position 0 is sent as null, and reseller_id is an empty list.
            RegisterUser user = new RegisterUser(register_username.getText().toString(), null, register_firstname.getText().toString(),
                    register_lastname.getText().toString(), birthDate, register_city.getText().toString(), register_state.getText().toString(),
                    register_gender.isChecked() ? 1 : 0, register_address.getText().toString(), register_phone.getText().toString(), reseller_id,
                    "YOUR_RESELLER_ID", zip, register_country.getSelectedItemPosition() == 0 ? null : register_country.getSelectedItem().toString(), additionalFields);
            // Disabled to stop repeat submissions while the request runs. editUser re-enables it
            // on any failure.
            register_button.setEnabled(false);

            editUser(user);
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    /**
     * Opens the date-of-birth dialog. Whenever it is dismissed, the picker's date is copied into
     * birthDate and shown in the field as formatted by DateTimeParser.
     */
    public void showDatePickerDialog(View view) {
        final AlertDialog alertDialog = Helper.showDateOfBirthDialog(this);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DatePicker picker = (DatePicker) alertDialog.findViewById(R.id.register_birth_date_picker);
                Logger.log("register_birth_date_picker " + picker);
                birthDate = Helper.getDateFromDatePicker(picker);
                register_birth_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(birthDate));
            }
        });
    }

    /**
     * Records the fragment that asks for back handling in the inherited selectedFragment field.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        this.selectedFragment = backHandledFragment;
    }

    /**
     * Opens the change-password dialog and replaces its positive button's listener, so invalid
     * input keeps the dialog open with error marks. The dialog closes only after a successful
     * change in sendPostToChangePassword. The token receiver also calls this after a refresh,
     * which opens a new, empty dialog.
     */
    public void changePassword() {
        Logger.log("changePassword clicked");
        final AlertDialog alertDialog = Helper.showChangePasswordDialog(this);
        Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText change_password_old, change_password_new, change_password_new_again;
                change_password_old = alertDialog.findViewById(R.id.change_password_old);
                change_password_new_again = alertDialog.findViewById(R.id.change_password_new_again);
                change_password_new = alertDialog.findViewById(R.id.change_password_new);

                // The new entries must match first, then the new password must be at least 6
                // characters. For example, "abc12" typed twice passes the first check and fails
                // the second. The old password is checked only by the server.
                if (!change_password_new.getText().toString().equals(change_password_new_again.getText().toString())) {
                    change_password_new.setError(getString(R.string.password_mismatch));
                    change_password_new_again.setError(getString(R.string.password_mismatch));
                    return;
                }

                if (change_password_new.getText().toString().length() < 6) {
                    change_password_new.setError(getString(R.string.invalid_value_for_password));
                    change_password_new_again.setError(getString(R.string.invalid_value_for_password));
                    return;
                }
                sendPostToChangePassword(alertDialog, change_password_old.getText().toString(), change_password_new.getText().toString());
            }
        });
    }

    /**
     * Fetches the reseller's polls and, for each registration poll with a question, adds a spinner
     * ("select") or a floating-label text field ("text") to profile_poll_wrapper, prefilled from
     * the user's saved answers. The fetched list is stored, and null is stored instead on failure
     * or an unsuccessful response. The callback changes views directly, relying on Retrofit
     * delivering its callbacks on the Android main thread.
     */
    public void getPolls() {

        // Saved answers are read once, from the user loaded by init, before the request is sent.
        final HashMap<String, String> pollAnswers = getUserAnswers();
        Logger.log("getPolls " + getUserAnswers());
        AppController.getInstance().getApiInterface().getPolls("YOUR_RESELLER_KEY", "YOUR_RESELLER_ID").enqueue(new Callback<List<PollDTO>>() {
            @Override
            public void onResponse(Call<List<PollDTO>> call, Response<List<PollDTO>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    SharedPreferencesHelper.putPolls(null);
                    return;
                }
                Logger.log("getPolls response " + response);
                SharedPreferencesHelper.putPolls(response.body());
                // Each successful, non-empty response starts new widget lists, and registerUser
                // reads only these.
                if (response.body() != null && response.body().size() > 0) {
                    int counter = 0;
                    pollSpinners = new ArrayList<>();
                    pollEdittexts = new ArrayList<>();
                    pollRequiredIds = new ArrayList<>();
                    profile_poll_wrapper.setVisibility(View.VISIBLE);
                    int orientation = ProfileActivity.this.getResources().getConfiguration().orientation;
                    // Questions are laid out in rows of itemPerRow: two per row in landscape and
                    // one in portrait. Each widget gets weight 1 out of a weight sum equal to
                    // itemPerRow.
                    int itemPerRow = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;

                    LinearLayout activeLinearLayout = null;

                    for (PollDTO pollDTO : response.body()) {

                        if (pollDTO.getType().equals("registration")) {
                            final Poll poll = new Poll(pollDTO);

                            if (poll.getPollInfo() != null && poll.getPollInfo().getQuestion() != null) {

                                Logger.log("itemPerRow " + itemPerRow);
                                Logger.log("counter " + counter);
                                // In landscape with three questions: counter 0 gives 0, so row A
                                // is created, and counter 1 gives 1, so the second question joins
                                // row A. Counter 2 gives 0 again, so row A is added to the wrapper
                                // and row B is created for the third question; row B is added
                                // after the loop.
                                int counterItemPerRowControl = counter % itemPerRow;
                                Logger.log("counter % itemPerRow " + counterItemPerRowControl);

                                // start a new row once the current one holds itemPerRow questions
                                if (counterItemPerRowControl == 0) {
                                    if (activeLinearLayout != null) {
                                        Logger.log("register_poll_wrapper " + "add activeLinearLayout");
                                        profile_poll_wrapper.addView(activeLinearLayout);
                                    }
                                    activeLinearLayout = new LinearLayout(ProfileActivity.this);
                                    activeLinearLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                                    activeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    activeLinearLayout.setWeightSum(itemPerRow);
                                }

                                if (poll.getQuestionType().equals("select")) {
                                    Spinner spinner = new Spinner(ProfileActivity.this);
                                    // registerUser uses this poll id tag as the key for the answer
                                    // and to look up required polls.
                                    spinner.setTag(poll.getId());

                                    spinner.setLayoutParams(new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f));
                                    List<String> data = new ArrayList<>();

                                    // Position 0 holds the question text as the unanswered prompt,
                                    // and the answers start at position 1.
                                    data.add(poll.getPollInfo().getQuestion());
                                    data.addAll(poll.getPollInfo().getAnswers());

                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, data);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner.setAdapter(dataAdapter);
                                    if (activeLinearLayout != null) {
                                        activeLinearLayout.addView(spinner);
                                    }

                                    if (poll.isRequired()) {
                                        pollRequiredIds.add(poll.getId());
                                    }

                                    pollSpinners.add(spinner);

                                    // A saved answer is selected only if it exactly matches one of
                                    // the spinner's entries. Otherwise the spinner stays on the
                                    // prompt.
                                    String answer = pollAnswers.get(poll.getId());
                                    if (answer != null) {
                                        int answerIndex = data.indexOf(answer);
                                        if (answerIndex >= 0) {
                                            spinner.setSelection(answerIndex);
                                        }
                                    }
                                    // counter counts only questions that get a widget, so the rows
                                    // fill by shown questions alone.
                                    counter++;
                                } else if (poll.getQuestionType().equals("text")) {
                                    View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.part_float_label_edit_text, null, false);
                                    view.setLayoutParams(new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f));
                                    EditText poll_question_edittext = view.findViewById(R.id.poll_question);
                                    FloatLabeledEditText poll_question_wrapper = view.findViewById(R.id.poll_question_wrapper);
                                    // The question goes into both the field hint and the floating
                                    // label. registerUser's required-answer alert reads the
                                    // field's hint.
                                    poll_question_edittext.setHint(poll.getPollInfo().getQuestion());
                                    poll_question_wrapper.setHint(poll.getPollInfo().getQuestion());

                                    poll_question_edittext.setTag(poll.getId());

                                    if (activeLinearLayout != null) {
                                        activeLinearLayout.addView(view);
                                        Logger.log("activeLinearLayout " + "add root " + poll.getPollInfo().getQuestion());
                                    }
                                    if (poll.isRequired()) {
                                        pollRequiredIds.add(poll.getId());
                                    }
                                    pollEdittexts.add(poll_question_edittext);
                                    String answer = pollAnswers.get(poll.getId());
                                    if (answer != null) {
                                        poll_question_edittext.setText(answer);
                                    }
                                    counter++;
                                }
                            }
                        }
                    }
                    // The last row is never added inside the loop, so it is added here. If no
                    // question started a row, activeLinearLayout stays null and nothing is added.
                    if (activeLinearLayout != null) {
                        profile_poll_wrapper.addView(activeLinearLayout);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<PollDTO>> call, Throwable t) {
                // A failed request clears the stored polls, just as an unsuccessful response does.
                SharedPreferencesHelper.putPolls(null);
                Logger.logError("getPolls error response ", t);
            }
        });
    }

    /**
     * Builds a map from poll id to the user's saved answer, skipping entries that lack either. A
     * repeated id keeps the later answer. With no user or no answers the map is empty, so no
     * widget is prefilled.
     */
    private HashMap<String, String> getUserAnswers() {
        HashMap<String, String> answers = new HashMap<>();
        if (user != null) {
            List<UserPollAnswer> pollAnswers = user.getPollAnswers();
            if (pollAnswers != null && pollAnswers.size() > 0) {
                for (UserPollAnswer pollAnswer : pollAnswers) {
                    Logger.log("getUserAnswers " + pollAnswer.toString());
                    if (pollAnswer.getId() != null && pollAnswer.getAnswer() != null) {
                        answers.put(pollAnswer.getId(), pollAnswer.getAnswer());
                    }
                }
            }
        }
        return answers;
    }

    /**
     * Sends the old and new passwords with the stored access and auth tokens. On success it shows
     * a confirmation, stores the new password locally and closes the password dialog. A 401 starts
     * a token refresh tagged "changeUserPassword", and a decoded error with code 630 shows an
     * invalid-old-password alert. Other errors show a generic server error, and a network failure
     * shows the network dialog.
     */
    private void sendPostToChangePassword(AlertDialog alertDialog, String oldPass, String newPass) {


        Logger.log("change password ");

        AppController.getInstance().getApiInterface().changeUserPassword(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), oldPass, newPass).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    try {
                        if (response != null && response.errorBody() != null) {
                            if (response.code() == 401) {
                                RetrofitTasks.refreshTokenIfExist(ProfileActivity.this, "changeUserPassword");
                            } else {
                                try {
                                    // Retrofit's converter decodes the error body into
                                    // CustomError. A body that fails to convert lands in the catch
                                    // and shows the generic server error.
                                    CustomError customError = AppController.getInstance().getApiInterfaceRetrofit().<CustomError>responseBodyConverter(CustomError.class, new Annotation[0]).convert(response.errorBody());
                                    if (customError.getCode() == 630) {
                                        // This alertDialog is the error alert and shadows the
                                        // password dialog parameter. Its OK button closes only the
                                        // alert, leaving the password dialog open for another try.
                                        final AlertDialog alertDialog = Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.invalid_old_password), ProfileActivity.this.getString(R.string.invalid_old_password_text), ProfileActivity.this.getString(R.string.ok));
                                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.server_error), ProfileActivity.this.getString(R.string.server_error_try_again), ProfileActivity.this.getString(R.string.ok));
                                    }
                                } catch (Exception e) {
                                    Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.server_error), ProfileActivity.this.getString(R.string.server_error_try_again), ProfileActivity.this.getString(R.string.ok));
                                }
                            }
                        } else {
                            Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.server_error), ProfileActivity.this.getString(R.string.server_error_try_again), ProfileActivity.this.getString(R.string.ok));
                        }
                    } catch (Exception e2) {
                        Logger.logError(" sendPostToChangePassword exception ", e2);
                    }
                    return;
                }
                Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.password_successfully_changed_title), ProfileActivity.this.getString(R.string.password_successfully_changed_text), ProfileActivity.this.getString(R.string.ok));
                SharedPreferencesHelper.putPassword(newPass);
                alertDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Logger.logError("sendPostToChangePassword error response ", t);
                ConnectionHelper.showNetworkProblemDialog(ProfileActivity.this);
            }
        });
    }

    /**
     * Sends the edit request with the stored tokens. The request is saved first so that after a
     * 401, which starts a token refresh tagged "editUser", the receiver can resend it unchanged.
     * On success it stores the new username text and the returned user, and confirming the alert
     * returns to the previous screen. The submit button stays disabled in that case.
     */
    public void editUser(RegisterUser params) {
        this.paramsEditedUser = params;
        Logger.log("editUser ");

        AppController.getInstance().getApiInterface().updateUser(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), params).enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    // Every unsuccessful response re-enables the submit button, including a 401
                    // before the refresh is requested.
                    register_button.setEnabled(true);
                    try {
                        // An unsuccessful response without an error body shows no alert; only the
                        // button is re-enabled.
                        if (response != null && response.errorBody() != null) {
                            if (response.code() == 401) {
                                RetrofitTasks.refreshTokenIfExist(ProfileActivity.this, "editUser");
                                return;
                            }
                            Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.server_error), ProfileActivity.this.getString(R.string.server_error_try_again), ProfileActivity.this.getString(R.string.ok));
                        }
                    } catch (Exception e) {
                        Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.server_error), ProfileActivity.this.getString(R.string.server_error_try_again), ProfileActivity.this.getString(R.string.ok));
                    }
                    return;
                }
                // The username is stored from the form text, not from the response.
                SharedPreferencesHelper.putUsername(register_username.getText().toString());
                SharedPreferencesHelper.putUser(response.body());
                final AlertDialog alertDialog = Helper.showAlert(ProfileActivity.this, ProfileActivity.this.getString(R.string.successfully_edited_title), ProfileActivity.this.getString(R.string.successfully_edited_text), ProfileActivity.this.getString(R.string.ok));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        onBackPressed();
                    }
                });
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {
                Logger.logError("editUser error response ", t);
                register_button.setEnabled(true);
                ConnectionHelper.showNetworkProblemDialog(ProfileActivity.this);
            }
        });
    }

    /**
     * Reruns the step named by the "tokenBroadcastInfo" extra. "changeUserPassword" reopens the
     * password dialog, so the passwords must be typed again, and "editUser" resends the last saved
     * edit request. Other values, and intents without the extra, are ignored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        public TokenRefreshBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String extra = intent.getStringExtra("tokenBroadcastInfo");
                if (extra.equals("changeUserPassword")) {
                    changePassword();
                } else if (extra.equals("editUser")) {
                    editUser(paramsEditedUser);
                }
            }
        }
    }

}
