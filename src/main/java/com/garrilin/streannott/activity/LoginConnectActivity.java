/*
 * Both sign-in routes end in the same token request. E-mail and password go straight to Login,
 * while Facebook or Google first registers the network profile on the server and then calls signIn
 * with the profile's e-mail and token. Login answers through tokenResponse or tokenError, and only
 * on success are the credentials written to preferences and the user, services and reseller
 * loaded. A non-cancelable progress dialog covers the wait; it is dismissed on a token error or
 * when the screen pauses.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.LoginConnectFragment;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.social.SocialSignIn;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen that hosts LoginConnectFragment: e-mail/password sign-in works as in
 * LoginActivity; Facebook and Google sign-in register the network's user with the server and sign
 * in with that account.
 */
public class LoginConnectActivity extends BaseActivity implements LoginConnectFragment.OnFragmentInteractionListener, Login.TokenListener {

    /**
     * A new dialog replaces this one on each sign-in attempt; tokenResponse passes it on to
     * RetrofitTasks.
     */
    private ProgressDialog pd;
    /**
     * Held from signIn until tokenResponse, so they reach preferences only after the server has
     * issued a token for them.
     */
    private String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_connect);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));
        // On recreation the fragment manager restores the fragment itself, and replacing it here
        // would build a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.login_connect_container, new LoginConnectFragment())
                    .commit();
        }
    }

    private void showLoginProgress() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.login_dialog_title) + ". " + getString(R.string.login_dialog_text));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void signIn(String username, String password) {
        // When offline nothing is stored and no request starts; only the network dialog is shown.
        if (ConnectionHelper.isConnectedToInternet(this)) {
            // Set before the Login task starts so tokenResponse finds them whenever the callback
            // arrives.
            this.username = username;
            this.password = password;
            new Login(this).execute(username, password);
            SharedPreferencesHelper.putLoggedWithSkip(false);
            showLoginProgress();
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    @Override
    public void signInFb() {
        SocialSignIn.facebook(new SocialSignIn.Callback() {
            @Override
            public void onSuccess(SocialSignIn.Profile profile) {
                // The registration call is only built here; registerSocial enqueues it and signs
                // in only when it succeeds.
                registerSocial(profile, AppController.getInstance().getApiInterface()
                        .registerUserWithFacebook("YOUR_API_KEY", socialUser(profile), Helper.getCountryCode(LoginConnectActivity.this)));
            }
        });
    }

    @Override
    public void signInGoogle() {
        SocialSignIn.google(new SocialSignIn.Callback() {
            @Override
            public void onSuccess(SocialSignIn.Profile profile) {
                registerSocial(profile, AppController.getInstance().getApiInterface()
                        .registerUserWithGoogle("YOUR_API_KEY", socialUser(profile), Helper.getCountryCode(LoginConnectActivity.this)));
            }
        });
    }

    /** The network's user as a sign-up: its e-mail is the username, its access token the password. */
    private RegisterUser socialUser(SocialSignIn.Profile profile) {
        List<String> merchantIds = new ArrayList<>();
        // The e-mail is the only merchant id sent with the sign-up.
        merchantIds.add(profile.getEmail());
        return new RegisterUser(profile.getEmail(), profile.getToken(), profile.getFirstName(), profile.getLastName(), 0,
                null, null, 0, null, null, merchantIds, "YOUR_MERCHANT_ID", 0, null, null);
    }

    /** Registers (or finds) the network's user on the server, then signs in with those credentials. */
    private void registerSocial(final SocialSignIn.Profile profile, retrofit2.Call<UserDTO> registration) {
        registration.enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(retrofit2.Call<UserDTO> call, Response<UserDTO> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Signs in with the same e-mail and network token that were registered as
                    // username and password, so the ordinary token flow follows.
                    signIn(profile.getEmail(), profile.getToken());
                } else if (response.code() == 622) {
                    Helper.showAlert(LoginConnectActivity.this, getString(R.string.username_mail_exist_title),
                            getString(R.string.username_mail_exist_title), getString(R.string.ok));
                } else {
                    Helper.showAlert(LoginConnectActivity.this, getString(R.string.server_error),
                            getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UserDTO> call, Throwable t) {
                Logger.logError("social sign-up", t);
                // A transport failure registers nothing and shows the network dialog instead of an
                // alert.
                ConnectionHelper.showNetworkProblemDialog(LoginConnectActivity.this);
            }
        });
    }

    @Override
    public void forgotPassword() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    @Override
    public void register() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public void tokenResponse(Token token) {
        // Reached only after Login produced a token for these credentials.
        SharedPreferencesHelper.putUsername(username);
        SharedPreferencesHelper.putPassword(password);
        SharedPreferencesHelper.putToken(token);
        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, null);
    }

    @Override
    public void tokenError() {
        // pd is null when no sign-in on this screen has opened a dialog yet.
        if (pd != null) {
            pd.dismiss();
        }
        Helper.showAlert(this, getString(R.string.invalid_parameters_title), getString(R.string.invalid_parameters), getString(R.string.ok));
        Logger.log("tokenError");
    }

    @Override
    protected void onPause() {
        // Dismissed so the dialog does not outlive its window when another screen comes on top or
        // this one goes away.
        if (pd != null) {
            pd.dismiss();
        }
        super.onPause();
    }
}
