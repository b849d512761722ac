/*
 * Lets the user ask for a password reset by email. resetPassword asks for confirmation first and
 * only then sends the stored tokens and the typed address. A successful reply shows a message
 * whose OK button opens LoginActivity. Any other status is reported as an invalid address, and a
 * network failure as a server error. The action bar shows an up arrow and a custom view, and its
 * search box forwards a non-empty query to SearchActivity.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

	private Target actionBarIconTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate, so the layout inflated below uses the saved language.
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgot_password);

		// These calls need the theme to supply an action bar; without one, getSupportActionBar
		// returns null.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		SearchManager searchManager =
			(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView =
			(SearchView) menu.findItem(R.id.action_search).getActionView();
		// The search box starts collapsed to its icon until it is tapped.
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Empty queries are ignored but still reported as handled, so the SearchView runs
				// no default search of its own.
				if (query != null && !query.equals("")) {
					Intent intent = new Intent(ForgotPasswordActivity.this, SearchActivity.class);
					intent.putExtra("searchQuery", query);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
		// The menu's second item is passed here, so R.menu.menu_main must hold at least two items.
		Helper.checkNotificationIcon(this, menu.getItem(1));
		return true;
	}

	/**
	 * The public void method taking a View is the form Android uses for click handlers named in
	 * layout XML.
	 */
	public void resetPassword(View view){
		final EditText forgot_password_email = (EditText) findViewById(R.id.forgot_password_email);
		AlertDialog alertDialog = Helper.showAreYouSureDialog(this, getString(R.string.are_you_sure_forgot_pass), getString(R.string.are_you_sure_forgot_pass_text));
		// Replacing the positive button's listener stops the dialog from closing on its own. The
		// request callbacks below dismiss it instead.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String fullAccessToken = SharedPreferencesHelper.getFullAccessToken();
				String xAithToken = SharedPreferencesHelper.getXAuthToken();

				// The email is read from the field when OK is pressed, not when resetPassword was
				// called.
				AppController.getInstance().getApiInterface().resetPassword(fullAccessToken, xAithToken, forgot_password_email.getText().toString(), "YOUR_RESELLER_ID").enqueue(new Callback<Object>() {
					@Override
					public void onFailure(Call<Object> call, Throwable t) {
						Logger.logError("resetPassword error ", t);
						alertDialog.dismiss();
						Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.server_error),
							getString(R.string.server_error_try_again), getString(R.string.ok));
					}

					@Override
					public void onResponse(Call<Object> call, Response<Object> response) {
						Logger.log("resetPassword response ");
						// The confirmation dialog is closed once a response arrives. On a
						// network failure it is closed in onFailure and the error is shown.
						alertDialog.dismiss();
						Logger.log("resetPassword response response.isSuccessful() " + response.isSuccessful());
						if(response.isSuccessful()){
							// This local shadows the confirmation dialog. The listener below
							// dismisses this success dialog before opening LoginActivity.
							final AlertDialog alertDialog = Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.app_name),
								getString(R.string.email_has_been_sent), getString(R.string.ok));
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if(ForgotPasswordActivity.this != null){
										alertDialog.dismiss();
										Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
										startActivity(intent);
									}
								}
							});
						}
						else{
							// Any non-success status lands here and is shown as an invalid
							// address, whatever the server's reason.
							Helper.showAlert(ForgotPasswordActivity.this,getString(R.string.app_name),
								getString(R.string.invalid_email_address_text), getString(R.string.ok));
						}
					}
				});
			}
		});
	}
}
