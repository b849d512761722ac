/*
 * Runs the account sign-up screen: it builds a form, adds optional poll questions read from
 * SharedPreferencesHelper, checks the input and posts a RegisterUser request through the app's
 * Retrofit API interface. registerUser(View) checks the form, builds the request and hands it to
 * registerUser(Context, RegisterUser, boolean). That method first shows the reseller's terms panel
 * through showTerms, if the reseller has terms text, and only sends the request after the user
 * agrees. The server reply decides which alert is shown and whether LoginActivity is opened.
 * Separately, onCreate asks for an active ad campaign; the result arrives in onAdReceivedInterface
 * and loads into a WebView, whose page reports back through the WebAppInterface JavaScript bridge.
 */
package com.garrilin.streannott.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.analytics.GoogleAnalyticsSingleton;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.Poll;
import com.garrilin.streannott.model.reseller.PollDTO;
import com.garrilin.streannott.model.reseller.Reseller;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.CountryDetails;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Acts as the back-handler host for BackHandledFragment and as the listener that receives the
 * campaign ad requested in onCreate.
 */
public class RegisterActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, OnAdReceivedInterface {

    private EditText register_address;
    private EditText register_email;
    private EditText register_email_retype;
    private EditText register_firstname;
    private EditText register_lastname;
    private EditText register_password;
    private EditText register_phone;
    private EditText register_state;
    private EditText confirm_password;
    private Switch register_gender;
    private EditText register_birth_date;
    private EditText register_city;
    private Spinner register_country;
    private EditText register_zip;
    private LinearLayout register_poll_wrapper;
    private Button register_button;
    private ScrollView register_form_wrapper;
    private RelativeLayout register_ads_wrapper;
    private DatePicker register_birth_date_picker;

    /**
     * Birth date as returned by Helper.getDateFromDatePicker; it stays 0 until the date dialog is
     * dismissed, and registerUser(View) rejects the form while it is 0.
     */
    private long birthDate;

    /**
     * Progress dialog shown while the registration call is in flight; each call to
     * showRegisterProgress replaces this reference.
     */
    private ProgressDialog pd;

    /**
     * Reseller settings loaded in init; they decide where back and home go, whether terms are
     * shown and whether the send-mail alert appears after success.
     */
    private BasicResellerDTO resellerDTO;
    private WebView part_ads_webview;
    /**
     * Ad most recently passed to onAdReceivedInterface; the JavaScript bridge methods read its id,
     * name and type for impressions and analytics.
     */
    private InsideAds activeInsideAd;
    private WebView terms_webview;
    private RelativeLayout part_terms;
    private LinearLayout terms_wrapper;
    private Button terms_agree;
    private Button terms_cancel;
    private RelativeLayout ads_player_video_wrapper;
    private Handler vastAdMediaControlerHandler;
    private CountDownTimer interstitalTimer;
    private Target actionBarIconTarget;
    /**
     * The three poll lists are created only when registration polls exist, and otherwise stay
     * null; they are passed as they are to Helper.getUserAnswers.
     */
    private List<Spinner> pollSpinners;
    private List<EditText> pollEdittexts;
    private List<String> pollRequiredIds;
    private String userAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is switched before super.onCreate and setContentView so that the inflated
        // layout and the strings use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        new FirebaseAnalyticsBundleBuilder().appendScreen("Register").buildAndSend("OpenScreen");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));

        // init must run before the campaign request, because the ad result is delivered to
        // onAdReceivedInterface, which loads into the part_ads_webview prepared in init.
        init();

        // Requests the campaign for the "register" placement and passes this activity as the
        // OnAdReceivedInterface that receives the ad.
        RetrofitTasks.getActiveCampaign(this, null, null,
                "register", SharedPreferencesHelper.getUserId(), this, -1, -1L);

        List<PollDTO> registrationPolls = SharedPreferencesHelper.getRegistrationPolls();

        // With no stored polls the poll wrapper keeps its layout visibility and no poll views or
        // lists are created.
        if (registrationPolls != null && registrationPolls.size() > 0){
            pollSpinners = new ArrayList<>();
            pollEdittexts = new ArrayList<>();
            pollRequiredIds = new ArrayList<>();
            register_poll_wrapper.setVisibility(View.VISIBLE);
            LinearLayout activeLinearLayout = null;
            int counter = 0;
            // Portrait puts one question per row and landscape puts two; each row's weight sum
            // equals this count, and each child has weight 1, so the children share the row width
            // equally.
            int itemPerRow = 1;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                itemPerRow = 2;
            }
            // poll questions are laid out in horizontal rows of itemPerRow entries
            for (PollDTO poll: registrationPolls){

                // Only polls typed "registration" or "registration-coupon" become form fields; all
                // other types are skipped before a row slot is used.
                if (!poll.getType().equals("registration") && !poll.getType().equals("registration-coupon")){
                    continue;
                }

                Poll question = new Poll(poll);

                // A poll with no info or no question text is skipped, because its text is needed
                // as the spinner prompt or the field hint.
                if (question.getPollInfo() == null || question.getPollInfo().getQuestion() == null){
                    continue;
                }

                Logger.log("itemPerRow " + itemPerRow);
                Logger.log("counter " + counter);
                Logger.log("counter % itemPerRow " + counter % itemPerRow);
                // A new row begins whenever counter reaches a multiple of itemPerRow, and the
                // finished row is attached first. In landscape with three questions: counter 0
                // creates row A and adds q1, counter 1 adds q2 to A, counter 2 attaches A and
                // starts row B for q3, and B is attached after the loop.
                if (counter % itemPerRow == 0){
                    if (activeLinearLayout != null){
                        Logger.log(" register_poll_wrapper add activeLinearLayout");
                        register_poll_wrapper.addView(activeLinearLayout);
                    }
                    activeLinearLayout = new LinearLayout(this);
                    ActionBar.LayoutParams parms = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    activeLinearLayout.setLayoutParams(parms);
                    activeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The weight sum is kept even when the last landscape row holds only one
                    // question, so that question takes half the width instead of stretching.
                    activeLinearLayout.setWeightSum(itemPerRow);
                }

                // Only "select" and "text" questions advance counter; a question of any other type
                // gets no view.
                if (question.getQuestionType().equals("select")){
                    Spinner spinner = new Spinner(this);
                    spinner.setTag(question.getId());
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    spinner.setLayoutParams(layoutParams);
                    List<String> options = new ArrayList<>();
                    // The question text is option 0, so the spinner starts on it as a prompt and
                    // the real answers begin at position 1.
                    options.add(question.getPollInfo().getQuestion());
                    options.addAll(question.getPollInfo().getAnswers());

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            this, android.R.layout.simple_spinner_item, options);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    if (activeLinearLayout != null){
                        activeLinearLayout.addView(spinner);
                    }

                    // Required questions are recorded by id; the same id is set as the view's tag,
                    // which ties the requirement to its spinner or text field.
                    if (question.isRequired()){
                        pollRequiredIds.add(question.getId());
                    }
                    pollSpinners.add(spinner);
                    counter++;
                } else if (question.getQuestionType().equals("text")){
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.part_float_label_edit_text, null, false);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    EditText pollQuestion = view.findViewById(R.id.poll_question);
                    FloatLabeledEditText pollQuestionFloat = view.findViewById(R.id.poll_question_wrapper);
                    pollQuestion.setHint(question.getPollInfo().getQuestion());
                    pollQuestionFloat.setHint(question.getPollInfo().getQuestion());
                    pollQuestion.setTag(question.getId());
                    if (activeLinearLayout != null){
                        activeLinearLayout.addView(view);
                        Logger.log("activeLinearLayout add root " + question.getPollInfo().getQuestion());
                    }
                    if (question.isRequired()){
                        pollRequiredIds.add(question.getId());
                    }
                    pollEdittexts.add(pollQuestion);
                    counter++;
                }
            }
            // Attaches the last row, which the loop leaves open because rows are only attached
            // when the next one starts.
            if (activeLinearLayout != null){
                register_poll_wrapper.addView(activeLinearLayout);
            }
        }
    }

    /**
     * The visibility flag in AppController is updated before super.onResume; onAdReceivedInterface
     * reads it to drop ads that arrive while the screen is not in front.
     */
    @Override
    protected void onResume() {
        AppController.activityResumed();
        if (part_ads_webview != null){
            part_ads_webview.onResume();
        }
        // Locks the screen to portrait when the stored application layout forbids landscape on
        // phones; with no stored layout the orientation is left as it is.
        if (SharedPreferencesHelper.getApplicationLayout() != null && !SharedPreferencesHelper.getApplicationLayout().getAllowLandscapePhones()){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();

    }

    /**
     * Puts the "select country" prompt first, so index 0 is never a country; registerUser(View)
     * relies on this and sends an empty country when position 0 is selected.
     */
    private void populateCountries() {
        List<String> countriesSpinResource = new ArrayList<String>();
        countriesSpinResource.add(getString(R.string.select_country));
        countriesSpinResource.addAll(Arrays.asList(CountryDetails.country));
        ArrayAdapter<String> spinArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, countriesSpinResource);
        register_country.setAdapter(spinArrayAdapter);
    }

	/**
	 * Looks up every form view, prepares the ad WebView and loads the reseller settings; onCreate
	 * calls it before any of these fields are used.
	 */
	@SuppressLint("ResourceType")
	private void init() {
        register_address = (EditText) findViewById(R.id.register_address);
        register_email = (EditText) findViewById(R.id.register_email);
        register_email_retype = (EditText) findViewById(R.id.register_email_retype);
        register_firstname = (EditText) findViewById(R.id.register_firstname);
        register_lastname = (EditText) findViewById(R.id.register_lastname);
        register_password = (EditText) findViewById(R.id.register_password);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_state = (EditText) findViewById(R.id.register_state);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        register_gender = (Switch) findViewById(R.id.register_gender);
        register_birth_date = (EditText) findViewById(R.id.register_birth_date);
        register_city = (EditText) findViewById(R.id.register_city);
        register_country = (Spinner) findViewById(R.id.register_country);
        register_zip = (EditText) findViewById(R.id.register_zip);
        register_poll_wrapper = (LinearLayout) findViewById(R.id.register_poll_wrapper);

        register_button = (Button)findViewById(R.id.register_button);
        register_form_wrapper = (ScrollView) findViewById(R.id.register_form_wrapper);
        register_ads_wrapper = (RelativeLayout) findViewById(R.id.register_ads_wrapper);
        register_birth_date_picker = (DatePicker) findViewById(R.id.register_birth_date_picker);

        part_ads_webview = (WebView) findViewById(R.id.part_ads_webview);
        // The ad WebView is prepared with a factor of 1.0 in portrait and 0.5 in landscape; the
        // factor is passed to Helper.prepareWebView.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            part_ads_webview =  Helper.prepareWebView(part_ads_webview, this, 1.0f);
        } else {
            part_ads_webview =  Helper.prepareWebView(part_ads_webview, this, 0.5f);
        }

        // Exposes WebAppInterface to the ad page as the JavaScript object "Android", which is how
        // the page calls startAd, stopAd, adError and the other bridge methods.
        part_ads_webview.addJavascriptInterface(new WebAppInterface( this), "Android");

        resellerDTO = SharedPreferencesHelper.getResellerBasic();

        // When the default theme color resource reads as opaque black, the gender switch's thumb
        // and track get a tint list with separate colors for the disabled, checked and default
        // states, so the switch stays visible.
        if (this.getResources().getString(R.color.default_theme_color).equals("#ff000000")) {
            ColorStateList states = new ColorStateList(new int[][]{
                    new int[]{ -android.R.attr.state_enabled}, // disabled
                    new int[]{ android.R.attr.state_checked}, // checked
                    new int[]{} // default
            },
                    new int[] {
                            Color.WHITE, //disabled
                            Color.GRAY, //checked
                            Color.LTGRAY //default
                    }
            );
            // The drawables are wrapped with DrawableCompat so the tint list also applies on older
            // platform versions.
            Drawable wrapDrawable = DrawableCompat.wrap(register_gender.getThumbDrawable());
            DrawableCompat.setTintList(wrapDrawable, states);
            Drawable wrapDrawable1 = DrawableCompat.wrap(register_gender.getTrackDrawable());
            DrawableCompat.setTintList(wrapDrawable1, states);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }
    
    /**
     * Home and the language item are handled here; any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection

      if (item.getItemId() == android.R.id.home) {
        Device device = SharedPreferencesHelper.getDevice();
        // Goes to LoginActivity when registration from the app is restricted for this device's
        // kind: "stb" devices check the set-top-box flag, and all other devices check the general
        // flag. Otherwise it goes to LoginConnectActivity. For example, an "stb" device with only
        // the general flag set goes to LoginConnectActivity.
        if ((resellerDTO.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
                || (resellerDTO.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))){
          Intent myIntent = new Intent(this, LoginActivity.class);
          // CLEAR_TOP reuses an existing login screen in the task and removes the activities above
          // it instead of stacking a new copy.
          myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(myIntent);
        } else {
          Intent myIntent = new Intent(this, LoginConnectActivity.class);
          myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(myIntent);
        }
        return true;
      }
      
      else if (item.getTitle().equals(getString(R.string.menu_language))){
		  // The language item is matched by its title text, so it is only recognised when the
		  // title equals the current menu_language string.
		  startActivity(new Intent(this, LanguageActivity.class));
          return true;
      }
      
      else {
        return super.onOptionsItemSelected(item);
      }
    }

    /**
     * Click handler for the register button. Checks run in a fixed order and the first failure
     * sets an error on its field and shows one alert; later checks are not reached. Connectivity
     * is checked last, after every field check has passed.
     */
    public void registerUser(View view){
        // Trimming means a name made only of spaces counts as empty.
        if (register_firstname.getText().toString().trim().length() == 0){
        	register_firstname.setError(getString(R.string.invalid_value));
        	Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_firstname), getString(R.string.ok));
        } else if (register_lastname.getText().toString().trim().length() == 0){
        	register_lastname.setError(getString(R.string.invalid_value));
        	Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_lastname), getString(R.string.ok));
        }   else if (register_password.getText().toString().trim().length() < 6){
	    	register_password.setError(getString(R.string.invalid_value));
	    	Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_password), getString(R.string.ok));
	    }  else if (!confirm_password.getText().toString().equals(register_password.getText().toString())){
	    	confirm_password.setError(getString(R.string.invalid_value_for_confirm_password));
	    	Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_confirm_password), getString(R.string.ok));
	    }   else if (!register_email.getText().toString().equals(register_email_retype.getText().toString())){
	    	register_email.setError(getString(R.string.invalid_value));
	    	register_email_retype.setError(getString(R.string.invalid_value));
	    	Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.emails_mismatch), getString(R.string.ok));
	    } else if (register_email.getText().toString().trim().length() == 0 || !Helper.isValidEmail(register_email.getText().toString().trim())) {
        	register_email.setError(getString(R.string.invalid_value));
        	Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_email), getString(R.string.ok));
        }  else if (birthDate == 0) {
            register_birth_date.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.invalid_value), getString(R.string.invalid_value_for_birthdate), getString(R.string.ok));
        }
        else if (!ConnectionHelper.isConnectedToInternet(this)) {
			// A missing connection only shows the network dialog; the register button is still
			// enabled, so the user can retry.
			ConnectionHelper.showNetworkProblemDialog(this);
		} else {
		    // A null result ends the attempt before the register button is disabled, so the form
		    // stays usable.
		    Map<String, String> userAnswers = Helper.getUserAnswers(this, pollSpinners, pollEdittexts, pollRequiredIds);
		    if (userAnswers == null){
		        return;
            }
            // A zip that does not parse as an int is sent as 0: "01234" becomes 1234, while "12a"
            // or an empty field becomes 0.
            int userZip = 0;
		    try {
                userZip = Integer.valueOf(register_zip.getText().toString());
            } catch (Exception e){
                // a non-numeric zip is sent as 0
            }
			// Position 0 is the prompt, so no real selection sends an empty string instead of the
			// prompt text.
			String userCountry = register_country.getSelectedItemPosition() > 0 ? register_country.getSelectedItem().toString() : "";
            // The entered email is also sent as the only entry of the merchant id list.
            List<String> merchantIds = new ArrayList<>();
            merchantIds.add(register_email.getText().toString());
            RegisterUser user = new RegisterUser(register_email.getText().toString(),
				register_password.getText().toString(), register_firstname.getText().toString(),
				 register_lastname.getText().toString(), birthDate, 
				register_city.getText().toString(), register_state.getText().toString(),
				 register_gender.isChecked() ? 1:0, register_address.getText().toString(), register_phone.getText().toString(),
                    merchantIds, "YOUR_MERCHANT_ID", userZip, userCountry, userAnswers);

			// Disabling the button before the request stops a second tap from sending a duplicate;
			// the failure paths and the terms cancel button enable it again.
			register_button.setEnabled(false);
			registerUser(this, user, false);

		}

    }

    /**
     * Accepts 3 to 30 characters drawn from lowercase letters, digits, underscore and hyphen:
     * "user_01" passes, while "ab" and "User" fail. The pattern is compiled again on each call.
     */
    public boolean isValidUsername(String value) {
        Pattern pattern = Pattern.compile("^[a-z0-9_-]{3,30}$");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * The dialog cannot be cancelled, so it stays up until hideRegisterProgress runs from a
     * response or failure callback.
     */
    private void showRegisterProgress(){
    	pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.registering_dialog_title)+" "+getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }
    
    /**
     * Safe to call more than once or before any dialog exists, because of the null and isShowing
     * checks.
     */
    private void hideRegisterProgress(){
    	if (pd != null && pd.isShowing()){
    		// Any exception from dismiss is printed instead of passed on, so a failing dismiss
    		// cannot break the response callback that called it.
    		try {
    			pd.dismiss();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Sends the registration. When acceptedTerms is false and the reseller has terms text, it only
     * shows the terms and returns; the agree button calls this method again with true. The result
     * arrives asynchronously in the Retrofit callback below.
     */
    public void registerUser(final Context context, final RegisterUser user, boolean acceptedTerms){
        Logger.log("registerUser acceptedTerms " + acceptedTerms);
        // terms are shown first; registration continues once they are accepted
        if (!acceptedTerms && showTerms(user, new Reseller(resellerDTO))){
            // Returns here while the terms panel is open; nothing has been sent yet.
            return;
        }

    	showRegisterProgress();
        Logger.log("registerUser user for sending " + user.toString());
		// enqueue runs the call in the background, and on Android Retrofit delivers onResponse and
		// onFailure on the main thread, so the callbacks can touch views directly.
		AppController.getInstance().getApiInterface().registerUser("YOUR_API_KEY", user, Helper.getCountryCode(context)).enqueue(new Callback<UserDTO>() {
			
			@Override
			public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {

				// Success needs both a 2xx status and a non-null body; anything else goes to the
				// error branch.
				if(response.isSuccessful() && null != response.body()){
					Logger.log("registerUser  response "+user);
                    // The entered email and password are saved as the login credentials before any
                    // alert, so the login screen opened next can use them.
                    SharedPreferencesHelper.putUsername(register_email.getText().toString());
                    SharedPreferencesHelper.putPassword(register_password.getText().toString());
                    // A coupon status of 1, 2 or 3 shows its own alert, and its OK button opens
                    // LoginActivity. Any other non-zero status shows no alert and opens no screen;
                    // the progress dialog is hidden and the user stays on this screen with the
                    // register button still disabled.
                    if (response.body().getCouponCodeStatus() != 0){
                        if (response.body().getCouponCodeStatus() == 1){

                            AlertDialog dialog = Helper.showAlert(
                                    RegisterActivity.this,
                                    getString(R.string.coupon_is_not_active_title),
                                    getString(R.string.coupon_active_social_text),
                                    getString(R.string.ok));
                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            });
                        } else if (response.body().getCouponCodeStatus() == 2){
                            AlertDialog dialog = Helper.showAlert(
                                    RegisterActivity.this,
                                    getString(R.string.coupon_is_not_active_title),
                                    getString(R.string.coupon_is_not_active_social_text),
                                    getString(R.string.ok));
                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            });
                        } else if (response.body().getCouponCodeStatus() == 3){
                            AlertDialog dialog = Helper.showAlert(
                                    RegisterActivity.this,
                                    getString(R.string.coupon_is_not_active_title),
                                    getString(R.string.coupon_is_not_exist_social_text),
                                    getString(R.string.ok));
                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            });
                        }
                    } else {
                        // With status 0, resellers that send a confirmation mail show an alert
                        // first, and its OK button opens the login screen.
                        if (resellerDTO.isSendMail()){
                            AlertDialog dialog = Helper.showAlert(
                                    RegisterActivity.this,
                                    getString(R.string.send_mail_title),
                                    getString(R.string.send_mail_text),
                                    getString(R.string.ok));
                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            });
                        } else {
                            // Without the mail alert, the login screen opens at once.
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    }
                    hideRegisterProgress();
				} else {
					// Every failed response hides the progress and enables the register, agree and
					// cancel buttons again; the terms buttons are null if terms were never shown.
					hideRegisterProgress();
                    if (register_button != null) {
                        register_button.setEnabled(true);
                    }
                    if (terms_agree != null){
                        terms_agree.setEnabled(true);
                    }
                    if (terms_cancel != null){
                        terms_cancel.setEnabled(true);
                    }
                    // The error body is converted into CustomError with the Retrofit instance's
                    // own converter; any exception, including a missing or unreadable body, falls
                    // through to the generic server-error alert.
                    try {
                        Converter<ResponseBody, CustomError> errorConverter =
                                AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0]);

                        CustomError errorResponse = errorConverter.convert(response.errorBody());
                        Logger.log(errorResponse.toString());
                        // Code 622 shows an alert that uses the same string as both title and
                        // message, and the user stays on the form.
                        if (errorResponse.getCode() == 622){
                            Helper.showAlert(context,
                                    context.getString(R.string.username_mail_exist_title),
                                    context.getString(R.string.username_mail_exist_title),
                                    getString(R.string.ok));
                        } else if (errorResponse.getCode() == 633){
                            // For codes 633 and 632 the credentials are stored just as on success,
                            // and the alert's OK button opens the login screen.
                            SharedPreferencesHelper.putUsername(register_email.getText().toString());
                            SharedPreferencesHelper.putPassword(register_password.getText().toString());
                            AlertDialog dialog = Helper.showAlert(
                                    context,
                                    context.getString(R.string.coupon_is_not_active_title),
                                    context.getString(R.string.coupon_is_not_active_text),
                                    getString(R.string.ok));

                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            });
                            hideRegisterProgress();
                        } else if (errorResponse.getCode() == 632){
                            SharedPreferencesHelper.putUsername(register_email.getText().toString());
                            SharedPreferencesHelper.putPassword(register_password.getText().toString());
                            AlertDialog dialog = Helper.showAlert(
                                    context,
                                    context.getString(R.string.coupon_is_not_active_title),
                                    context.getString(R.string.coupon_is_not_exist_text),
                                    getString(R.string.ok));

                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            });
                            hideRegisterProgress();
                        } else {
                            // Any other error code shows the generic server-error alert.
                            Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again), getString(R.string.ok));
                        }

                    } catch (Exception e){
                        // Reached when the error body cannot be converted or read.
                        Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again), getString(R.string.ok));
                    }
                }
			}
			
			// Transport failures only restore the buttons and hide the progress; no alert is
			// shown.
			@Override
			public void onFailure(Call<UserDTO> call, Throwable arg1) {
				hideRegisterProgress();
                if (register_button != null) {
                    register_button.setEnabled(true);
                }
                if (terms_agree != null){
                    terms_agree.setEnabled(true);
                }
                if (terms_cancel != null){
                    terms_cancel.setEnabled(true);
                }
			}
		});
		
	}


    /**
     * Returns true when it has opened the terms panel, meaning the caller must wait for the agree
     * button. It returns false when the reseller has no info or no terms text, which lets
     * registration go ahead at once.
     */
    private boolean showTerms(final RegisterUser user, Reseller reseller){
        View view = this.getCurrentFocus();
        if (view != null) {
            Helper.hideKeyboard(this, view);
        }

        TextView terms_text = (TextView) findViewById(R.id.terms_text);
        terms_webview = (WebView) findViewById(R.id.terms_webview);
        // JavaScript is enabled on the terms WebView, which Helper.setTermsTextWithLinks receives
        // together with the terms text.
        terms_webview.getSettings().setJavaScriptEnabled(true);
        part_terms = (RelativeLayout) findViewById(R.id.part_terms);
        terms_wrapper = (LinearLayout) findViewById(R.id.terms_wrapper);
        // The terms views and button fields are assigned only on this path; onBackPressed and the
        // response callbacks check them for null for this reason.
        if (reseller.getInfo() != null && reseller.getInfo().getTermsAndConditionsText() != null){
            terms_text.setText(Helper.setTermsTextWithLinks(reseller.getInfo().getTermsAndConditionsText(), terms_webview));
            terms_text.setMovementMethod(LinkMovementMethod.getInstance());
            part_terms.setVisibility(View.VISIBLE);
            terms_wrapper.setVisibility(View.VISIBLE);
            terms_agree = (Button) findViewById(R.id.terms_agree);
            terms_cancel = (Button) findViewById(R.id.terms_cancel);
            terms_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both terms buttons are disabled before the request, so a second agree tap
                    // cannot send a second registration; the failure paths enable them again.
                    terms_agree.setEnabled(false);
                    terms_cancel.setEnabled(false);
                    registerUser(RegisterActivity.this, user, true);
                }
            });
            // Cancel closes the panel and enables the register button again, which
            // registerUser(View) had disabled.
            terms_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    part_terms.setVisibility(View.GONE);
                    terms_wrapper.setVisibility(View.GONE);
                    register_button.setEnabled(true);
                }
            });
            return true;
        }
        return false;

    }

    /**
     * Click handler for the birth-date field; the chosen date is read only when the dialog closes,
     * not while the picker changes.
     */
    public void showDatePickerDialog(View view) {
        final AlertDialog alertDialog = Helper.showDateOfBirthDialog(this);
        // The listener runs on every dismissal, so closing the dialog by any route records the
        // picker's current date in both the field text and birthDate.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (register_birth_date != null) {
                    DatePicker picker = alertDialog.findViewById(R.id.register_birth_date_picker);
                    Logger.log("register_birth_date_picker " + picker);
                    // The picker is looked up inside the dialog's own view tree, since the date
                    // picker lives in the dialog's layout.
                    long time = Helper.getDateFromDatePicker(picker);
                    register_birth_date.setText(DateTimeParser.parseStartTimeyyyyMMdd(time));
                    birthDate = time;
                }
            }
        });

    }

    /**
     * Back closes the innermost open layer first: the terms link WebView, then the terms panel,
     * and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // Hiding only the link WebView keeps the terms panel open underneath it.
        if (terms_webview != null && terms_webview.getVisibility() == View.VISIBLE){
            terms_webview.setVisibility(View.GONE);
        } else if (terms_wrapper != null && terms_wrapper.getVisibility() == View.VISIBLE){
            // Closing the panel enables the register button again, because the register tap had
            // disabled it before the terms were shown.
            part_terms.setVisibility(View.GONE);
            terms_wrapper.setVisibility(View.GONE);
            register_button.setEnabled(true);
        } else {
            // Uses the same device-kind rule as the home button to pick LoginActivity or
            // LoginConnectActivity.
            Device device = SharedPreferencesHelper.getDevice();
            if ((resellerDTO.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
                    || (resellerDTO.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, LoginConnectActivity.class));
            }
            // super.onBackPressed finishes this activity after the next screen has been started,
            // so the user does not come back to the form.
            super.onBackPressed();
        }
    }

    /**
     * Receives the campaign ad requested in onCreate. Null ads and ads that arrive while the
     * screen is not in front are dropped; any type other than those matched below is ignored.
     */
    @Override
    public void onAdReceivedInterface(final InsideAds insideAd) {
        if (insideAd == null) {
            return;
        }

        if (!AppController.isActivityVisible()){
            return;
        }

        Logger.log("onAdReceivedInterface " + insideAd.toString());
        // Stored before the type check so that the JavaScript bridge methods can find the ad
        // whatever the branch.
        this.activeInsideAd = insideAd;

        // Video-like types, and local images with an "http" URL, load a prepared ad page but do
        // not show the WebView yet. Visibility and the impression wait for the page to call
        // startAd.
        if (insideAd.getType().equals("vast") || insideAd.getType().equals("local_video") || insideAd.getType().equals("selfie_ad") ||
                (insideAd.getType().equals("local_image") && insideAd.getUrl().contains("http"))) {
            if (part_ads_webview != null) {
                String adcode = Helper.prepareWebViewAdURL(this, activeInsideAd);
                if (adcode != null) {
                    // A null ad code from Helper.prepareWebViewAdURL means nothing is loaded and
                    // no request event is sent.
                    part_ads_webview.loadUrl(adcode);
                    FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                            .appendAction("Request")
                            .appendContentID(activeInsideAd.getId())
                            .appendContentName(activeInsideAd.getName());
                    analyticsBundleBuilder.appendContentType("Inside_ad");
                    analyticsBundleBuilder.buildAndSend("PlayInsideAd");

                    GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Request", activeInsideAd.getType());
                }
            }
        }

        else if (insideAd.getType().equals("affiliate_banners")) {
            // Affiliate banners are shown and counted as an impression at once, since their page
            // is loaded straight from the ad URL.
            if (part_ads_webview != null) {
                part_ads_webview.setVisibility(View.VISIBLE);
                Helper.setupAmazonWebView(this, part_ads_webview);
                part_ads_webview.loadUrl(insideAd.getUrl());
                RetrofitTasks.putInsideAdImpression(insideAd.getId());
                FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                        .appendAction("Request")
                        .appendContentID(activeInsideAd.getId())
                        .appendContentName(activeInsideAd.getName());
                analyticsBundleBuilder.appendContentType("Inside_ad");
                analyticsBundleBuilder.buildAndSend("PlayInsideAd");

                GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Request", activeInsideAd.getType());
            }
        }
    }


    /**
     * The paused flag is set before super.onPause, matching onResume, so ads arriving while the
     * screen is in the background are dropped.
     */
    @Override
    protected void onPause() {
        AppController.activityPaused();
        if (part_ads_webview != null) {
            part_ads_webview.onPause();
        }
        // Clears pending callbacks and cancels the timer when these objects exist; both fields are
        // checked for null first.
        if (vastAdMediaControlerHandler != null) {
            vastAdMediaControlerHandler.removeCallbacksAndMessages(null);
        }
        if (interstitalTimer != null) {
            interstitalTimer.cancel();
        }
        super.onPause();
    }

    /**
     * The ad WebView's state is saved into the same bundle as the activity state and restored from
     * it in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        part_ads_webview.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        part_ads_webview.restoreState(savedInstanceState);
    }

    /**
     * Bridge object the ad page calls as "Android". JavascriptInterface methods run on a WebView
     * background thread, so view changes are posted to the UI thread. activeInsideAd is read from
     * here and has been set by onAdReceivedInterface before any page was loaded.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startAd() {
            Logger.log("JavascriptInterface startAd " + part_ads_webview);
            if (part_ads_webview != null) {
                // Shows the WebView and records the impression on the UI thread; the analytics
                // events below are sent from the bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        part_ads_webview.setVisibility(View.VISIBLE);
                        RetrofitTasks.putInsideAdImpression(activeInsideAd.getId());
                    }
                });
                // A "Success" event marks that the ad actually started, in contrast to the
                // "Request" event sent when it was loaded.
                FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                        .appendAction("Success")
                        .appendContentID(activeInsideAd.getId())
                        .appendContentName(activeInsideAd.getName());
                analyticsBundleBuilder.appendContentType("Inside_ad");
                analyticsBundleBuilder.buildAndSend("PlayInsideAd");

                GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Success", activeInsideAd.getType());
            }
        }

        @JavascriptInterface
        public void adError() {
            if (part_ads_webview != null) {
                // Stops loading and collapses the ad area. It gives the form weight 5 and the ad
                // wrapper weight 0, both with height 0, so the form fills the whole column.
                part_ads_webview.post(new Runnable() {
                    public void run() {
                        part_ads_webview.stopLoading();
                        part_ads_webview.setVisibility(View.GONE);
                        if (register_form_wrapper != null && register_ads_wrapper != null){
                            // A height of 0 with a weight lets LinearLayout split the space by
                            // weight alone, so the ad wrapper with weight 0 gets none of it.
                            register_form_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5));
                            register_ads_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
                        }
                    }
                });
            }
            // The error events are sent even when part_ads_webview is null.
            FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Error")
                    .appendContentID(activeInsideAd.getId())
                    .appendContentName(activeInsideAd.getName());
            analyticsBundleBuilder.appendContentType("Inside_ad");
            analyticsBundleBuilder.buildAndSend("PlayInsideAd");

            GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(activeInsideAd.getId(), "Player", "Error", activeInsideAd.getType());
        }

        /**
         * Collapses the ad area in the same way as adError, but sends no analytics event.
         */
        @JavascriptInterface
        public void stopAd() {
            Logger.log("JavascriptInterface stopAd" + part_ads_webview);
            if (part_ads_webview != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        part_ads_webview.setVisibility(View.GONE);
                        if (register_form_wrapper != null && register_ads_wrapper != null){
                            register_form_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 5));
                            register_ads_wrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
                        }
                    }
                });
            }
        }

        /**
         * The reported volume percent is only logged.
         */
        @JavascriptInterface
        public void sound(int percent) {
            Logger.log("JavascriptInterface sound " + percent);
        }

        /**
         * Opens the ad's click URL in WebViewActivity under the "intentWebURL" extra, then records
         * a LearnMore event for the register screen.
         */
        @JavascriptInterface
        public void learnMore(String clickActionURL) {
            Logger.log("JavascriptInterface learnMore " + clickActionURL);
            Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
            intent.putExtra("intentWebURL", clickActionURL);
            startActivity(intent);

            FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                    .appendId(activeInsideAd.getId())
                    .appendType(activeInsideAd.getType())
                    .appendClickActionURL(clickActionURL)
                    .appendScreen("Register");
            analyticsBundleBuilder.buildAndSend("LearnMore");

            GoogleAnalyticsSingleton.getInstance().sendLearnMoreToAnalytics(activeInsideAd.getId(), "Player", clickActionURL, activeInsideAd.getType());
        }
    }

}
