/*
 * Dialog offering two ways to sign in. The username path opens a login activity, then closes the
 * dialog and finishes its host activity. The code path replaces this dialog with
 * LoginWithCodeFragment. Cancelling the dialog also finishes the host activity.
 */
package com.garrilin.streannott.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class LoginDialogFragment extends DialogFragment {

    public LoginDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_dialog, container, false);
        return init(view);
    }


    private View init(View view) {
        TextView loginWithText = (TextView) view.findViewById(R.id.login_with_tv);

        Button loginWithUsernameBtn = (Button) view.findViewById(R.id.login_with_username);
        Button loginWithCodeBtn = (Button) view.findViewById(R.id.login_with_code);

        // The app name is the format argument of the "generate code via" prompt.
        loginWithText.setText(getString(R.string.generate_code_via, getString(R.string.app_name)));

        loginWithUsernameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicResellerDTO basicReseller = SharedPreferencesHelper.getResellerBasic();

                // Resellers that restrict registration from the app get LoginActivity. All others,
                // including the case where no basic reseller is stored, get LoginConnectActivity.
                if (basicReseller != null && basicReseller.isRestrictUserRegistrationFromAppSTB()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginConnectActivity.class));
                }
                // The host is finished after the new activity starts, so pressing back does not
                // return to this choice.
                dismiss();
                getActivity().finish();
            }
        });
        loginWithCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code dialog is shown on the same fragment manager before this one is
                // dismissed; on this path the host activity stays open.
                new LoginWithCodeFragment().show(getFragmentManager(), "loginWithCode");
                dismiss();
            }
        });

        return view;
    }

    /**
     * Cancelling the dialog, for example with the back button, finishes the host activity just as
     * the username path does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
