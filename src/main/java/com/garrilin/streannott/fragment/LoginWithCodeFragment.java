/*
 * Shows a dialog where the user types a generated code, exchanges it with the server for a
 * username and password, and then signs in with those credentials. The click handler built in init
 * checks the field and sends loginWithCode. A successful response passes its "usr" and "code"
 * fields to loginWithUsernameAndPassword, which runs the Login task. When a token comes back, that
 * method stores the credentials and token in shared preferences and starts loading the user,
 * services and reseller. Cancelling the dialog finishes the hosting activity, not just the dialog.
 */
package com.garrilin.streannott.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginWithCodeFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_with_code, container, false);

        return init(view);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Backing out of the code dialog therefore leaves the whole screen, since the host
        // activity is closed too.
        getActivity().finish();
    }

    private View init(View view) {
        Button loginBtn = view.findViewById(R.id.login_btn);
        final EditText loginCodeET = view.findViewById(R.id.login_code);
        TextView loginWithTV = view.findViewById(R.id.login_with_tv);
        // The hint is formatted by filling the app_name string into generate_code_via.
        loginWithTV.setText(getString(R.string.generate_code_via, getString(R.string.app_name)));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets an inline error and no request is sent. Text made only of
                // spaces is not empty to TextUtils.isEmpty, so it is sent as typed.
                if(TextUtils.isEmpty(loginCodeET.getText())){
                    loginCodeET.setError(getString(R.string.required_field));
                }else {
                    final String accessToken = "YOUR_LOGIN_CODE_ACCESS_TOKEN";
                    final String generatedCode = loginCodeET.getText().toString();
                    // The button is disabled while the request is in flight, so repeated taps
                    // cannot queue duplicate calls. Only the error and failure paths, and a refused
                    // sign-in, enable it again; after a successful sign-in it stays disabled.
                    loginBtn.setEnabled(false);
                    AppController.getInstance().getApiInterface()
                            .loginWithCode(accessToken, generatedCode).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                            // A dialog dismissed or rotated away meanwhile has no activity left to answer on.
                            if (!isAdded()) {
                                return;
                            }
                            if(response.isSuccessful() && response.body() != null){
                                // A missing "usr" or "code" key becomes an empty string instead of
                                // failing, so the Login task then runs with an empty username or
                                // password.
                                String username = response.body().has("usr") ? response.body().get("usr").getAsString() : "";
                                String password = response.body().has("code") ? response.body().get("code").getAsString() : "";
                                loginWithUsernameAndPassword(username, password);
                            }else{
                                // Non-2xx responses and 2xx responses with an empty body show the
                                // same invalid-code message.
                                Toast.makeText(getActivity(), getString(R.string.invalid_code), Toast.LENGTH_LONG).show();
                                loginBtn.setEnabled(true);
                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getActivity(), getString(R.string.server_error_try_again), Toast.LENGTH_LONG).show();
                            loginBtn.setEnabled(true);

                        }
                    });


                }
            }
        });

        return view;
    }



    private void loginWithUsernameAndPassword(final String username, final String password) {

        // Connectivity is checked before the Login task is built; without a connection only the
        // network problem dialog is shown.
        if (ConnectionHelper.isConnectedToInternet(getActivity())) {
            Login authTask = new Login(new Login.TokenListener() {
                @Override
                public void tokenResponse(Token token) {
                    // The credentials and token are written only once a token arrives, so a
                    // refused code makes none of these writes.
                    SharedPreferencesHelper.putUsername(username);
                    SharedPreferencesHelper.putPassword(password);
                    SharedPreferencesHelper.putToken(token);
                    // With the token stored, the follow-up load of user, services and reseller
                    // runs against the hosting activity, with null for its last two arguments.
                    RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(getActivity(), null, null);
                }

                @Override
                public void tokenError() {
                    // The button is found again through getView because the local from init is not
                    // in reach here; isAdded skips the toast and lookup once the dialog is gone.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.invalid_code), Toast.LENGTH_LONG).show();
                        getView().findViewById(R.id.login_btn).setEnabled(true);
                    }
                }
            });

            authTask.execute(username, password);
            // The skip flag is cleared as soon as the task is started, before its token or error
            // result is known.
            SharedPreferencesHelper.putLoggedWithSkip(false);
        } else {
            ConnectionHelper.showNetworkProblemDialog(getActivity());
        }
    }

}
