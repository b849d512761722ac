/*
 * Lists the user's recordings in rows with alternating stripes, the program title, an optional
 * description, an aired-on or scheduled-at time and a channel logo. Tapping a row opens
 * LivePlayerWithAdsActivity on the recording's URL, and the delete icon asks for confirmation
 * before calling deleteRecording. On success, deleteRecording removes the item and stores the
 * server's returned video list on the saved user. On a 401 it calls
 * RetrofitTasks.refreshTokenIfExist with the tag "deleteRecording". TokenRefreshBroadcastReceiver
 * then repeats the last remembered delete when a broadcast carrying that tag arrives. The context
 * passed in must also be a LifecycleOwner, because the constructor casts it to one.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserVideoDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordingsAdapter extends ArrayAdapter<UserVideoDTO> {

    /**
     * The same context is used for inflating rows, reading strings, showing toasts and dialogs,
     * and starting the player.
     */
    private final Context context;
    private final TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Holds the last recording passed to deleteRecording, which the receiver sends again on a
     * retry. It stays null until the first delete, so a matching broadcast before then does
     * nothing.
     */
    private UserVideoDTO paramsClickedRecording;
    /**
     * Stored with the recording and handed back into deleteRecording on a retry. The item to
     * remove is chosen by object, not by this position.
     */
    private int paramsPosition;
    
    public RecordingsAdapter(Context context) {
        super(context, 0);

        this.context = context;

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Registered at construction under the action "tokenBroadcastInfo" is read from. Not
        // exported, so only broadcasts from this app reach it. The activity the adapter is built
        // with removes it when it is destroyed.
        ContextCompat.registerReceiver(context, tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    context.unregisterReceiver(tokenRefreshBroadcastReceiver);
                }
            }
        });
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        final UserVideoDTO recording = getItem(position);
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recording, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Even positions get the light stripe and odd ones the dark stripe, so positions 0, 1 and
        // 2 show light, dark and light. The colour is set on every bind so a recycled row takes
        // the colour of its new position.
        if (position % 2 == 0) {
            viewHolder.item_recording_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            viewHolder.item_recording_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }

        if (recording.getTvProgram() != null) {
            viewHolder.item_recording_title.setText(recording.getTvProgram().getTitle());
            // An empty or missing description sets the view to GONE, so it takes no space in the
            // row instead of leaving a blank line.
            if(recording.getTvProgram().getDescription() != null && !recording.getTvProgram().getDescription().equals("")){
                viewHolder.item_recording_description.setText(recording.getTvProgram().getDescription());
                viewHolder.item_recording_description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_recording_description.setVisibility(View.GONE);
            }

            Date currentDate = new java.util.Date();
            // The end time is compared with Date.getTime, so it is treated as epoch milliseconds.
            // A program that ended before now shows "aired on", and one still running or upcoming
            // shows "scheduled at". Both show the start time formatted by DateTimeParser.
            if(recording.getTvProgram().getEndDateTime() < currentDate.getTime()) {
                viewHolder.item_recording_starttime.setText(context.getString(R.string.aired_on) + " " + DateTimeParser.parseStartTimeHHmmAMPM(recording.getTvProgram().getStartDateTime()));
            } else {
                viewHolder.item_recording_starttime.setText(context.getString(R.string.scheduled_at) + " " + DateTimeParser.parseStartTimeHHmmAMPM(recording.getTvProgram().getStartDateTime()));
            }
            // A non-blank logo URL is loaded. Otherwise any pending load for this recycled view is
            // cancelled and the image cleared, so the previous row's logo does not stay.
            if (recording.getTvProgram().getChannelLogoLightBg()!=null && !recording.getTvProgram().getChannelLogoLightBg().trim().equals("")) {
                Picasso.get().load(recording.getTvProgram().getChannelLogoLightBg()).into(viewHolder.item_recording_channel_image);
            } else {
                Picasso.get().cancelRequest(viewHolder.item_recording_channel_image);
                viewHolder.item_recording_channel_image.setImageDrawable(null);
            }
        }

        // Listeners are attached again on every bind because the holder is reused across
        // positions. Each anonymous listener captures this position's recording, so a tap acts on
        // the item currently shown in the row.
        viewHolder.item_recording_click_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player receives the source tag "fromRecording", the recording object and the
                // stream URL that ConnectionHelper builds from the recording's id.
                final Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromRecording");
                intent.putExtra("recording", recording);
                intent.putExtra("URL", ConnectionHelper.getRecordingURL(recording.getId()));
                context.startActivity(intent);
            }
        });

        viewHolder.item_recording_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = Helper.showAreYouSureDialog(context, context.getString(R.string.are_you_sure_delete_recording_title), context.getString(R.string.are_you_sure_delete_recording_text));
                // The positive button's listener is replaced, so confirming runs the delete and
                // then closes the dialog through the explicit dismiss call.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteRecording(context, recording, position);
                        dialog.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Sends the delete asynchronously through Retrofit, whose Android callbacks run on the main
     * thread. That is why the callbacks can change the adapter and show toasts or alerts directly.
     */
    public void deleteRecording(Context context, UserVideoDTO paramsClickedRecording, int paramsPosition){
        // Remembered so the request can be retried after a token refresh
        this.paramsClickedRecording = paramsClickedRecording;
        this.paramsPosition = paramsPosition;
        Logger.log("deleteRecording "   );
        // Both tokens are read from SharedPreferencesHelper each time this runs, so a retry after
        // the broadcast uses whatever tokens are stored by then.
        Call<List<UserVideoDTO>> call = AppController.getInstance().getApiInterface().deleteProgramFromRecordings(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), paramsClickedRecording.getId());
        call.enqueue(new Callback<List<UserVideoDTO>>() {
            @Override
            public void onResponse(Call<List<UserVideoDTO>> call, Response<List<UserVideoDTO>> response) {
                // A successful response with a null body falls to the else branch. There errorBody
                // is null, so no alert or refresh follows.
                if (response.isSuccessful() && response.body()!=null) {
                    Logger.log("deleteRecording response success " + response);
                    Toast.makeText(context, context.getString(R.string.successfully_removed_recording), Toast.LENGTH_SHORT).show();
                    // The item removed is the recording this request deleted, wherever it now
                    // sits.
                    remove(paramsClickedRecording);
                    notifyDataSetChanged();

                    // The list returned by the server replaces the saved user's videos, so the
                    // stored user matches what the server reports after the delete.
                    UserDTO user = SharedPreferencesHelper.getUser();
                    user.setUserVideos(response.body());
                    SharedPreferencesHelper.putUser(user);
                } else {
                    try {
                        if (response != null && response.errorBody()!=null) {
                            // A 401 hands off to the token refresh with the tag "deleteRecording",
                            // the value the receiver matches before retrying. Any other error
                            // status shows a generic server error alert.
                            if (response.code() == 401) {
                                RetrofitTasks.refreshTokenIfExist(context,"deleteRecording");
                            } else {
                                Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again), context.getString(R.string.ok));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(" deleteRecording exception ", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserVideoDTO>> call, Throwable t) {
                // Network or conversion failures show the same server error alert, and no retry is
                // started from here.
                Logger.log("deleteRecording failure " + t);
                Helper.showAlert(context, context.getString(R.string.server_error), context.getString(R.string.server_error_try_again), context.getString(R.string.ok));
            }
        });
    }



    /**
     * Caches the seven child views of item_recording, looked up once when a row is inflated and
     * reused on every later bind of that row.
     */
    public static class ViewHolder {
        private final TextView item_recording_title;
        private final TextView item_recording_description;
        private final TextView item_recording_starttime;
        private final ImageView item_recording_channel_image;
        private final ImageView item_recording_delete;
        private final RelativeLayout item_recording_click_wrapper;
        private final RelativeLayout item_recording_wrapper;


        public ViewHolder(View view) {
            this.item_recording_wrapper = (RelativeLayout) view.findViewById(R.id.item_recording_wrapper);
            this.item_recording_channel_image = (ImageView) view.findViewById(R.id.item_recording_channel_image);
            this.item_recording_title = (TextView) view.findViewById(R.id.item_recording_title);
            this.item_recording_description = (TextView) view.findViewById(R.id.item_recording_description);
            this.item_recording_starttime = (TextView) view.findViewById(R.id.item_recording_starttime);
            this.item_recording_delete = (ImageView) view.findViewById(R.id.item_recording_delete);
            this.item_recording_click_wrapper = (RelativeLayout) view.findViewById(R.id.item_recording_click_wrapper);

        }
    }

    /**
     * The class is non-static so it can read the remembered recording and call deleteRecording on
     * this adapter. A retry runs only when the intent carries a "tokenBroadcastInfo" string equal
     * to "deleteRecording" and a delete has already been attempted.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if(intent != null && intent.getExtras() != null) {
                if(intent.hasExtra("tokenBroadcastInfo")){
                    if(intent.getStringExtra("tokenBroadcastInfo").equals("deleteRecording") && paramsClickedRecording != null) {
                        deleteRecording(context,paramsClickedRecording,paramsPosition);
                    }
                }
            }
        }
    }
}
