/*
 * Lists the stored user's reminders and deletes one after the user confirms in a dialog. A delete
 * calls the API with both access tokens. On success, the server's returned list replaces both the
 * shown list and the stored user's reminders. A 401 starts a token refresh tagged
 * "deleteReminder", and TokenRefreshBroadcastReceiver then retries with the reminder saved in
 * paramsReminder. The receiver is registered as not exported and unregistered in onDestroy.
 */
package com.garrilin.streannott.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ReminderAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.ReminderDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

	private Target actionBarIconTarget;

	private ListView reminder_listview;
	private ReminderDTO paramsReminder;
	private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		init();
		UserDTO user = SharedPreferencesHelper.getUser();
		// A null user, null reminders or an empty list lead to the alert, whose OK button goes
		// back.
		if (user != null && user.getReminders() != null && user.getReminders().size() > 0) {
			populateReminders(user.getReminders());
		} else {
			AlertDialog dialog = Helper.showAlert(this, getString(R.string.reminder_list_empty), getString(R.string.dont_have_reminders), getString(R.string.ok));
			Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}

		tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(this, tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"), ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	@Override
	protected void onDestroy() {
		try {
			// Android throws when unregistering a receiver that is not registered; the exception
			// is ignored so super.onDestroy still runs.
			unregisterReceiver(tokenRefreshBroadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		reminder_listview = (ListView) findViewById(R.id.reminder_listview);
	}

	private void populateReminders(List<ReminderDTO> items) {
		// Called again after each successful delete with the server's list, so a fresh adapter and
		// click listener replace the old ones.
		ReminderAdapter adapter = new ReminderAdapter(ReminderActivity.this);
		adapter.addAll(items);
		reminder_listview.setAdapter(adapter);
		reminder_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ReminderDTO item = (ReminderDTO) parent.getItemAtPosition(position);
				final AlertDialog dialog = Helper.showAreYouSureDialog(ReminderActivity.this, getString(R.string.are_you_sure_delete_reminder_title), getString(R.string.are_you_sure_delete_reminder_text));
				Button yesButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				// The Yes button's listener is replaced, so the press sends the delete and closes
				// the dialog at once, before the server answers.
				yesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteReminder(item);
						dialog.dismiss();
					}
				});
			}
		});
	}

	public void deleteReminder(final ReminderDTO item) {
		// Saved so the token-refresh receiver can retry this same reminder; a later delete
		// overwrites it.
		paramsReminder = item;
		Logger.log("deleteReminder ");
		Call<List<ReminderDTO>> call = AppController.getInstance().getApiInterface().deleteReminder(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
				item.getId());
		call.enqueue(new Callback<List<ReminderDTO>>() {
			@Override
			public void onResponse(Call<List<ReminderDTO>> call, Response<List<ReminderDTO>> response) {
				// The body is taken as the remaining reminders, so a successful delete returning
				// e.g. three items leaves those three shown and stored.
				if (response.isSuccessful() && response.body() != null) {
					Logger.log("deleteReminder response success " + response);
					Toast.makeText(ReminderActivity.this, getString(R.string.successfully_removed_reminder), Toast.LENGTH_SHORT).show();
					List<ReminderDTO> list = response.body();
					populateReminders(list);
					UserDTO user = SharedPreferencesHelper.getUser();
					user.setReminders(list);
					SharedPreferencesHelper.putUser(user);
				} else {
					try {
						if (response != null && response.errorBody() != null) {
							// A 401 means the token must be refreshed before retrying; any other
							// error code shows a server-error alert, and a missing error body
							// shows nothing.
							if (response.code() == 401) {
								RetrofitTasks.refreshTokenIfExist(ReminderActivity.this, "deleteReminder");
							} else {
								Helper.showAlert(ReminderActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
							}
						}
					} catch (Exception e) {
						// Exceptions while handling the error are only logged; the user sees no
						// message.
						Logger.logError(" deleteRecording exception ", e);
					}

				}
			}

			@Override
			public void onFailure(Call<List<ReminderDTO>> call, Throwable t) {
				// A network failure shows a server-error alert and is not retried.
				Logger.logError(" deleteReminder failure ", t);
				Helper.showAlert(ReminderActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
			}
		});
	}

	public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

			if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
				// Retries only for the "deleteReminder" tag and only when a reminder was saved by
				// deleteReminder.
				if (intent.getStringExtra("tokenBroadcastInfo").equals("deleteReminder") && paramsReminder != null) {
					deleteReminder(paramsReminder);
				}
			}

		}
	}
}
