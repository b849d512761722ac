/*
 * A banner, hidden at first, that shows an in-app live notification with a message, a close icon,
 * a follow/unfollow button and a tap area that opens the live player. The hosting context must
 * implement InsideLiveCallback. showNotification sets the text and the button label from the
 * follow flag, then binds the three click listeners again to the given id and URL. Every user
 * action ends in hideView, which hides the banner and calls onRemoved on the host. The follow
 * button reports the new status to the host at once, and the server's reply then shows an alert
 * and updates the label.
 */
package com.garrilin.streannott.thumbview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.FollowUser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsideLiveNotificationView extends FrameLayout {

    private InsideLiveCallback mCallback;
    private Context mContext;
    private ImageView exitNotificationImageView;
    private Button followUserNotificationButton;

    public InsideLiveNotificationView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public InsideLiveNotificationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InsideLiveNotificationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Applies to every constructor, including inflation from XML, so this view can only be
        // placed in a context that implements the callback.
        if (context instanceof InsideLiveCallback) {
            mCallback = (InsideLiveCallback) context;
        } else {
            throw new RuntimeException("Must implement InsideLiveCallback");
        }

        LayoutInflater.from(mContext).inflate(R.layout.notification_inside_live, this);
        exitNotificationImageView = findViewById(R.id.notification_exit_button);
        followUserNotificationButton = findViewById(R.id.notification_follow_button);
        setVisibility(GONE);
    }

    public void hideView() {
        setVisibility(GONE);
        // Called on every way out (close, follow toggle and opening the player), so the host
        // always learns that the banner went away.
        mCallback.onRemoved();
    }

    /**
     * Safe to call again while the banner is shown: the listeners are replaced each time, so they
     * always refer to the latest id and URL.
     */
    public void showNotification(String message, final String InsideLiveId, final String url, boolean isFollowed) {

        if (isFollowed) {
            followUserNotificationButton.setText(mContext.getString(R.string.unfollow));
        } else {
            followUserNotificationButton.setText(mContext.getString(R.string.follow));
        }

        setVisibility(VISIBLE);

        // A null message keeps the text that was set before.
        if (message != null) {
            TextView messageTextView = findViewById(R.id.notification_text_view);
            messageTextView.setText(message);
        }

        exitNotificationImageView.setOnClickListener(v -> hideView());

        followUserNotificationButton.setOnClickListener(v -> {
            // The follow state is read back from the button's current label, so the label and the
            // string resources must stay in step.
            if (followUserNotificationButton.getText().toString().equals(mContext.getString(R.string.unfollow))) {
                unfollowUser(InsideLiveId);
                // The host is told of the new status before the request finishes, and a failed
                // request does not undo this.
                mCallback.onFollowStatusChanged(false, InsideLiveId);
            } else {
                followUser(InsideLiveId);
                mCallback.onFollowStatusChanged(true, InsideLiveId);
            }
            // The banner hides at once, so the later label change from the server reply lands on a
            // hidden view.
            hideView();
        });

        findViewById(R.id.notification_wrapper).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, LivePlayerWithAdsActivity.class);
            intent.putExtra("from", "fromInsideLive");

            // For a URL such as "...?id=42" pId becomes "42"; a URL without an id parameter gives
            // a null extra.
            Uri uri = Uri.parse(url);
            String pId = uri.getQueryParameter("id");

            intent.putExtra("intentStreamingID", pId);

            mContext.startActivity(intent);

            hideView();
        });

    }

    private void followUser(String insideLiveId) {
        AppController.getInstance().getApiInterface().followUser(
                SharedPreferencesHelper.getFullAccessToken(),
                insideLiveId)
                .enqueue(new Callback<FollowUser>() {
                    @Override
                    public void onResponse(@NonNull Call<FollowUser> call, @NonNull Response<FollowUser> response) {
                        // Success needs a 2xx code and a body. A non-2xx reply with an error body
                        // shows the error alert, and any other reply shows nothing.
                        if (response.isSuccessful() && response.body() != null) {

                            Helper.showAlert(mContext,
                                    "",
                                    mContext.getString(R.string.success_follow),
                                    mContext.getString(R.string.ok));

                            followUserNotificationButton.setText(mContext.getString(R.string.unfollow));
                        } else if (response.errorBody() != null) {

                            Helper.showAlert(mContext,
                                    mContext.getString(R.string.not_available),
                                    mContext.getString(R.string.server_error_try_again),
                                    mContext.getString(R.string.ok));

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<FollowUser> call, @NonNull Throwable t) {
                        // Network or conversion failures show the same error alert as an error
                        // response.
                        Helper.showAlert(mContext,
                                mContext.getString(R.string.not_available),
                                mContext.getString(R.string.server_error_try_again),
                                mContext.getString(R.string.ok));
                    }
                });
    }

    /**
     * Mirrors followUser, but its success message is different and it sets the label back to
     * "follow".
     */
    private void unfollowUser(String insideLiveId) {
        AppController.getInstance().getApiInterface().unfollowUser(
                SharedPreferencesHelper.getFullAccessToken(),
                insideLiveId)
                .enqueue(new Callback<FollowUser>() {
                    @Override
                    public void onResponse(@NonNull Call<FollowUser> call, @NonNull Response<FollowUser> response) {
                        if (response.isSuccessful() && response.body() != null) {

                            Helper.showAlert(mContext,
                                    "",
                                    mContext.getString(R.string.success_unfollow),
                                    mContext.getString(R.string.ok));

                            followUserNotificationButton.setText(mContext.getString(R.string.follow));
                        } else if (response.errorBody() != null) {

                            Helper.showAlert(mContext,
                                    mContext.getString(R.string.not_available),
                                    mContext.getString(R.string.server_error_try_again),
                                    mContext.getString(R.string.ok));

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<FollowUser> call, @NonNull Throwable t) {
                        Helper.showAlert(mContext,
                                mContext.getString(R.string.not_available),
                                mContext.getString(R.string.server_error_try_again),
                                mContext.getString(R.string.ok));
                    }
                });
    }


    public interface InsideLiveCallback {
        void onRemoved();

        void onFollowStatusChanged(boolean isFollowed, String id);
    }
}
