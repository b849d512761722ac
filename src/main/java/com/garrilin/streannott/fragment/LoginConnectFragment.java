/*
 * Presents an email and password login form, plus buttons for Facebook, Google, password reset and
 * registration, and forwards each action to the host activity. The host must implement
 * OnFragmentInteractionListener; onAttach enforces this and keeps the reference until onDetach
 * clears it. Only email sign-in is checked locally first, by loginValidator; the other buttons
 * call the listener directly.
 */
package com.garrilin.streannott.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Helper;

public class LoginConnectFragment extends Fragment implements View.OnClickListener {

    private EditText mEditTextEmail, mEditTextPassword;

    /**
     * The host activity, set in onAttach and null after onDetach, so the click handlers rely on
     * the fragment being attached.
     */
    private OnFragmentInteractionListener mListener;

    public LoginConnectFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_connect, container, false);
        return init(view);
    }

    private View init(View view) {
        mEditTextEmail = (EditText) view.findViewById(R.id.email_et);
        mEditTextPassword = (EditText) view.findViewById(R.id.password_et);

        // All five buttons share this fragment as their click listener; onClick tells them apart
        // by view id.
        view.findViewById(R.id.sign_in_btn).setOnClickListener(this);
        view.findViewById(R.id.sign_in_fb_btn).setOnClickListener(this);
        view.findViewById(R.id.sign_in_google_btn).setOnClickListener(this);
        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        view.findViewById(R.id.sign_up).setOnClickListener(this);

        // setImages must run after the two EditText fields are assigned above, because it sets
        // drawables on them.
        setImages(view);
        return view;
    }

    private void setImages(View view) {
        // Each icon is drawn on the left of its view at its intrinsic size, built with the
        // application's theme; the other three sides get no drawable.
        mEditTextEmail.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_mail_grey_800_24dp, AppController.getInstance().getTheme()), null, null, null);
        mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_grey_800_24dp, AppController.getInstance().getTheme()), null, null, null);
        ((Button) view.findViewById(R.id.sign_in_fb_btn)).setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.fui_ic_facebook_white_24dp, AppController.getInstance().getTheme()), null, null, null);
        ((Button) view.findViewById(R.id.sign_in_google_btn)).setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.google_plus_28dp, AppController.getInstance().getTheme()), null, null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here, when the fragment attaches,
        // rather than on the first click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callbacks the host implements; signIn receives the field text exactly as loginValidator
     * accepted it, without trimming.
     */
    public interface OnFragmentInteractionListener {
        void signIn(String username, String password);

        void signInFb();

        void signInGoogle();

        void forgotPassword();

        void register();
    }

    @Override
    public void onClick(View view) {
        String email;
        String password;
        // Any id not listed here falls through with no action.
        switch (view.getId()) {
            case R.id.sign_in_btn:
                email = mEditTextEmail.getText().toString();
                password = mEditTextPassword.getText().toString();
                // Only input that passes validation reaches the listener; otherwise the first
                // failing field shows an error.
                if (loginValidator(email, password)) {
                    mListener.signIn(email, password);
                }
                break;
            case R.id.sign_in_fb_btn:
                mListener.signInFb();
                break;
            case R.id.sign_in_google_btn:
                mListener.signInGoogle();
                break;
            case R.id.forgot_password:
                mListener.forgotPassword();
                break;
            case R.id.sign_up:
                mListener.register();
                break;
        }
    }

    /**
     * Checks email first, then password, and stops at the first failure so only one error shows.
     * The order is: empty email, malformed email, empty password, then a password shorter than 5
     * characters. For example, "abcd" fails because 4 < 5, while "abcde" passes.
     */
    private boolean loginValidator(String email, String password) {
        if (TextUtils.isEmpty(email)) {
            mEditTextEmail.setError(getString(R.string.required_field));
            return false;
        } else if (!Helper.isValidEmail(email)) {
            mEditTextEmail.setError(getString(R.string.invalid_value_for_email));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            mEditTextPassword.setError(getString(R.string.required_field));
            return false;
        } else if (password.length() < 5) {
            mEditTextPassword.setError(getString(R.string.invalid_value_for_password));
            return false;
        }
        return true;
    }

}
