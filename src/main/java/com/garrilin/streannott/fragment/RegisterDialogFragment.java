/*
 * Shows a register prompt as a dialog with a transparent window background. Its single button
 * closes the dialog and opens LoginConnectActivity. The fragment keeps no state, so getInstance
 * just returns a new one.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginConnectActivity;

public class RegisterDialogFragment extends DialogFragment {
	
	public static RegisterDialogFragment getInstance() {
		
		return new RegisterDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment_register, container, false);
		// A ColorDrawable of color 0 is fully transparent, so only the inflated layout's own
		// background is drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initRegisterButton(v);
		return v;
	}
	
	private void initRegisterButton(View root) {
		root.findViewById(R.id.dialog_register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the login screen is started from this
				// fragment.
				dismiss();
				startActivity(new Intent(getContext(), LoginConnectActivity.class));
			}
		});
	}
}
