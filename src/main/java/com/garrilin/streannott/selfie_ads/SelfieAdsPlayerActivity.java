/*
 * Plays the video whose address comes in the launching intent's "intentSelfieAdURL" extra, and
 * closes with a toast when that address is null, blank or lacks "http". A cancelable progress
 * dialog stays up until the player reports it is prepared, and playback then starts. The playback
 * controller is a MediaController subclass that adds a back image in its top-left corner. Tapping
 * that image calls back() through the BackCallback the activity hands it, which finishes the
 * activity. The locale from stored preferences is applied before the base context is attached.
 */
package com.garrilin.streannott.selfie_ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity2;
import com.garrilin.streannott.interfaces.BackCallback;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class SelfieAdsPlayerActivity extends BaseActivity2 implements BackCallback {

    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        // Above N_MR1 the context returned by changeLocale is the one attached. On older versions
        // that return value is discarded and base itself is attached.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage()));
        } else {
            Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage());
            super.attachBaseContext(base);
        }
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_ads_player);

        Intent intent = getIntent();
        String intentSelfieAdURL = intent.getStringExtra("intentSelfieAdURL");

        playVideo(intentSelfieAdURL);
    }

    private void playVideo(String url) {
        if (url == null || url.trim().length() == 0 || !url.contains("http")) {
            Toast.makeText(this, getString(R.string.video_not_found), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Because the dialog is cancelable, the user can close it before preparation ends.
        // onPrepared then finds isShowing() false and skips the dismissal.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setCancelable(true);
        progressDialog.show();

        VideoView videoView = findViewById(R.id.selfie_ad_player);
        videoView.setVideoPath(url);
        // The activity is passed both as the Context and as the BackCallback, so the controller's
        // back image reaches back() below.
        BackMediaController mediaController = new BackMediaController(this, this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                Logger.log("Inside-ads completed.");
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                Logger.log("Inside-ads prepeared.");
                // After dismissal the field is nulled, so any later onPrepared call goes straight
                // to start().
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                videoView.start();
            }
        });
    }

    @Override
    public void back() {
        finish();
    }

    /**
     * Being static, the class holds no implicit reference to the activity. Its only route back is
     * the backCallback field.
     */
    private static class BackMediaController extends MediaController {

        private static final int SPACING = 4;
        private BackCallback backCallback;

        /**
         * This constructor leaves backCallback null. Only the two-argument constructor sets it.
         */
        public BackMediaController(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BackMediaController(Context context, BackCallback backCallback) {
            super(context);
            this.backCallback = backCallback;
        }

        @Override
        public void setAnchorView(View view) {
            super.setAnchorView(view);
            // One quarter of the controller's height, measured here because it has not been laid
            // out yet, used as the square side and as the left and top margin; 200 px gives a
            // 50 px button inset 50 px.
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int BUTTONS_HEIGHT = getMeasuredHeight() / SPACING;
            ImageView backButton = new ImageView(getContext());
            backButton.setScaleType(ImageView.ScaleType.FIT_XY);
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameParams.leftMargin = BUTTONS_HEIGHT;
            frameParams.topMargin = BUTTONS_HEIGHT;
            frameParams.gravity = Gravity.START;
            frameParams.height = BUTTONS_HEIGHT;
            frameParams.width = BUTTONS_HEIGHT;

            // MediaController is a FrameLayout, so the image is placed by these FrameLayout
            // params. Nothing removes an earlier image, so each call to setAnchorView adds another
            // one.
            addView(backButton, frameParams);

            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    backCallback.back();
                }
            });
        }
    }
}
