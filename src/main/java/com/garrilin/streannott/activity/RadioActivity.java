/*
 * Shows the stored radio stations in a grid and opens the live player for the station the user
 * taps. The list is read from SharedPreferencesHelper once at creation; if it is null or empty, an
 * alert's OK button leaves the screen instead. A tap saves the item in paramRadio and
 * paramItemPlayBtn, then either starts the player at once or asks RetrofitTasks to refresh the
 * token, after which TokenRefreshBroadcastReceiver replays clickOnRadio with the saved item.
 * RadioBroadcastReceiver lets other code repopulate the grid or toggle the progress overlay by
 * broadcast. Both receivers are registered in init and unregistered in onDestroy.
 */
package com.garrilin.streannott.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.RadiosAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.RadioServiceInterface;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RadioActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, RadioServiceInterface {

	private Target actionBarIconTarget;
	public List<RadioDTO> radios;

	private RadiosAdapter adapter;
	private RadioBroadcastReceiver radioBroadcastReceiver;
	private RelativeLayout radio_progress_bar_wrapper;
	private GridView radios_gridview;
	private RadioServiceInterface radioServiceInterface;

	private Radio paramRadio;
	private ImageView paramItemPlayBtn;
	private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so any locale it applies is in place
		// before the layout and its strings are loaded.
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radios);
		new FirebaseAnalyticsBundleBuilder().appendScreen("Radios").buildAndSend("OpenScreen");
		// Must run before populateRadios, which uses the radios_gridview and adapter set up here.
		init();

		radios = SharedPreferencesHelper.getRadios();

		if (radios != null && radios.size() > 0) {
			populateRadios();
		} else {
			RadioActivity activity = this;
			AlertDialog dialog = Helper.showAlert(activity, getString(R.string.radio_list_empty), getString(R.string.dont_have_radios), getString(R.string.ok));
			Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// Replacing the OK button's listener makes the press go back and close this screen,
			// rather than only dismissing the dialog over an empty grid.
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.onBackPressed();
				}
			});
		}
	}

	private void init() {
		radio_progress_bar_wrapper = (RelativeLayout) findViewById(R.id.radio_progress_bar_wrapper);
		radioServiceInterface = this;
		radios_gridview = (GridView) findViewById(R.id.radios_gridview);
		// Two columns only in landscape on a "tablet" or "stb" device kind; a phone in landscape,
		// or any device in portrait, gets one column.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& (SharedPreferencesHelper.getDevice().getKind().equals("tablet") || SharedPreferencesHelper.getDevice().getKind().equals("stb"))) {
			radios_gridview.setNumColumns(2);
		} else {
			radios_gridview.setNumColumns(1);
		}

		radios_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Grid items are the Radio objects built in populateRadios from the stored DTOs.
				final Radio item = (Radio) parent.getItemAtPosition(position);
				final ImageView itemPlayBtn = (ImageView) view.findViewById(R.id.item_radio_play_btn);
				// Kept in fields so the token-refresh receiver can resume the same play request;
				// only one pending pick is held, and a later tap overwrites it.
				paramRadio = item;
				paramItemPlayBtn = itemPlayBtn;
				// An expired token is refreshed first; playback then continues from TokenRefreshBroadcastReceiver
				if (SharedPreferencesHelper.getToken().getExpires_at() < new Date().getTime()) {
					// The "playRadio" tag must match the value TokenRefreshBroadcastReceiver
					// checks before it calls clickOnRadio.
					RetrofitTasks.refreshTokenIfExist(RadioActivity.this, "playRadio");
				} else {
					clickOnRadio(item, itemPlayBtn);
				}
			}
		});

		radioBroadcastReceiver = new RadioBroadcastReceiver();
		// Senders must use this exact action string and put one of the expected values in the
		// "radioBroadcastInfo" extra.
		registerReceiver(radioBroadcastReceiver, new IntentFilter("radioBroadcastReceiverIntent"));

		tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
		registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
	}

	private void clickOnRadio(Radio item, ImageView itemPlayBtn) {
		// The player gets a "fromRadio" origin tag, the stream URL built from the station id and
		// its external stream type, and the Radio itself as an extra.
		Intent intent = new Intent(RadioActivity.this, LivePlayerWithAdsActivity.class);
		intent.putExtra("from", "fromRadio");
		String url = ConnectionHelper.getRadioURL(item.getId(), item.getExternalStreamType());
		intent.putExtra("URL", url);
		intent.putExtra("intentRadio", item);
		startActivity(intent);
	}

	@Override
	public void populateRadios() {
		List<Radio> radiosTmp = new ArrayList<>();
		if (radios != null) {
			for (RadioDTO iterator : radios) {
				radiosTmp.add(new Radio(iterator, null));
			}

			if (adapter == null) {
				adapter = new RadiosAdapter(RadioActivity.this);
				adapter.addAll(radiosTmp);
				radios_gridview.setAdapter(adapter);
			} else {
				adapter.clear();
				adapter.addAll(radiosTmp);
				adapter.notifyDataSetChanged();
				radios_gridview.requestFocus();
			}
		}

	}

	@Override
	public void showProgressDialog() {
		if (radio_progress_bar_wrapper != null) {
			radio_progress_bar_wrapper.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideProgressDialog() {
		if (radio_progress_bar_wrapper != null) {
			radio_progress_bar_wrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports false when the overlay view was not found in the layout.
	 */
	public boolean isProgressVisible() {
		if (radio_progress_bar_wrapper != null) {
			return radio_progress_bar_wrapper.getVisibility() == View.VISIBLE;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		adapter = null;
		// Android throws when unregistering a receiver that is not registered; the exception is
		// ignored so super.onDestroy still runs.
		try {
			unregisterReceiver(radioBroadcastReceiver);
			unregisterReceiver(tokenRefreshBroadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public class RadioBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.log("RadioBroadcastReceiver onReceive " + intent.getStringExtra("radioBroadcastInfo"));

			// Acts only on intents carrying "radioBroadcastInfo"; any other value of that extra is
			// ignored.
			if (intent != null && intent.getExtras() != null && intent.hasExtra("radioBroadcastInfo")) {
				String action = intent.getStringExtra("radioBroadcastInfo");
				if (action.equals("radioBroadcastPopulateRadios")) {
					populateRadios();
				} else if (action.equals("radioBroadcastShowProgress")) {
					showProgressDialog();
				} else if (action.equals("radioBroadcastHideProgress")) {
					hideProgressDialog();
				} else if (action.equals("radioBroadcastHideProgress")) {
					clickOnRadio(paramRadio, paramItemPlayBtn);
				}
			}

		}
	}

	public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

			if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
				// Replays the play request with whatever item the last tap saved.
				if (intent.getStringExtra("tokenBroadcastInfo").equals("playRadio")) {
					clickOnRadio(paramRadio, paramItemPlayBtn);
				}
			}

		}
	}
}
