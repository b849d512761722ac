package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.LoginConnectFragment;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.social.SocialSignIn;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Sign-in screen that hosts LoginConnectFragment: e-mail/password sign-in works as in
 * LoginActivity; Facebook and Google sign-in are not available in this build.
 */
public class LoginConnectActivity extends BaseActivity implements LoginConnectFragment.OnFragmentInteractionListener, Login.TokenListener {

    private ProgressDialog pd;
    private String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_connect);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));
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
        if (ConnectionHelper.isConnectedToInternet(this)) {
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
            public void onCancel() {
                Toast.makeText(LoginConnectActivity.this, getString(R.string.social_sign_in_unavailable), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void signInGoogle() {
        SocialSignIn.google(new SocialSignIn.Callback() {
            @Override
            public void onCancel() {
                Toast.makeText(LoginConnectActivity.this, getString(R.string.social_sign_in_unavailable), Toast.LENGTH_SHORT).show();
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
        SharedPreferencesHelper.putUsername(username);
        SharedPreferencesHelper.putPassword(password);
        SharedPreferencesHelper.putToken(token);
        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, pd, null);
    }

    @Override
    public void tokenError() {
        if (pd != null) {
            pd.dismiss();
        }
        Helper.showAlert(this, getString(R.string.invalid_parameters_title), getString(R.string.invalid_parameters), getString(R.string.ok));
        Logger.log("tokenError");
    }

    @Override
    protected void onPause() {
        if (pd != null) {
            pd.dismiss();
        }
        super.onPause();
    }
}
