/*
 * Lists the signed-in user's recorded videos, read once from the stored user at creation, in a
 * ListView. When there is no user or no recordings, an alert is shown whose OK button goes back
 * and closes the screen.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.RecordingsAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserVideoDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class RecordingsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

	private Target actionBarIconTarget;

	private ListView recordings_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordings);
		new FirebaseAnalyticsBundleBuilder().appendScreen("Movies").buildAndSend("OpenScreen");
		init();
		// Stored data is read only here, so a list changed elsewhere shows up only when the screen
		// is created again.
		UserDTO user = SharedPreferencesHelper.getUser();

		// A null user, a null video list and an empty list all lead to the alert.
		if (user != null && user.getUserVideos() != null && user.getUserVideos().size() > 0) {
			populateRecordings(user.getUserVideos());
		} else {
			AlertDialog dialog = Helper.showAlert(this, getString(R.string.recording_list_empty), getString(R.string.dont_have_recordings), getString(R.string.ok));
			Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		recordings_listview = (ListView) findViewById(R.id.recordings_listview);
	}

	private void populateRecordings(List<UserVideoDTO> items) {
		// A new adapter is built on each call and replaces any earlier one.
		RecordingsAdapter adapter = new RecordingsAdapter(RecordingsActivity.this);
		adapter.addAll(items);
		recordings_listview.setAdapter(adapter);
	}
}
