/*
 * Lists the user's notifications with expandable messages, marks one as read on the server when it
 * is opened, and can delete all of them. onCreate sends an analytics screen event, wires the views
 * in init, then asks RetrofitTasks for the notifications. The result comes back through
 * getNotificationsResponse, which builds the adapter. A read request's reply replaces the stored
 * unread list and refreshes the notification icon in the menu. Tapping a row that has a URL and a
 * code reopens the app through SplashscreenActivity with that URL as data.
 */
package com.garrilin.streannott.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.InboxAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.GetNotificationInterface;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, GetNotificationInterface{

    private Target actionBarIconTarget;

    private ListView inbox_listview;
    /**
     * Set to this activity in init and handed to RetrofitTasks, which reports back through
     * getNotificationsResponse.
     */
    private GetNotificationInterface getNotificationInterface;
    private LinearLayout inbox_delete_all;
    /**
     * Created in populateInbox and null until notifications arrive, which the delete callback
     * checks.
     */
    private InboxAdapter adapter;
    private List<NotificationDTO> notificationDTOs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        // Logged once per creation, before the views are set up.
        new FirebaseAnalyticsBundleBuilder().appendScreen("Inbox").buildAndSend("OpenScreen");

        init();

        // Must follow init, because the listener passed here is only assigned there; called
        // earlier, it would hand RetrofitTasks null.
        RetrofitTasks.getUserNotifications(this, getNotificationInterface);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void populateInbox(List<NotificationDTO> notificationDtos){

        this.notificationDTOs = notificationDtos;

        // A null or empty list hides the delete-all button. It is never made visible here, so
        // otherwise it keeps its layout state.
        if(notificationDtos == null || notificationDtos.size() == 0){
            inbox_delete_all.setVisibility(View.GONE);
        }

        adapter = new InboxAdapter(this, new InboxAdapter.OnItemClickListener() {
            // The arrow toggles the row's message. The notification is looked up by position
            // through the list view.
            @Override public void onItemArrowClick(View itemView, int position, Object item) {

                NotificationDTO notificationDTO = (NotificationDTO) inbox_listview.getItemAtPosition(position);
                if(notificationDTO != null){

                    // Only a status of exactly "unread" sends the read request. The DTO's status
                    // is not changed here.
                    if(notificationDTO.getStatus() != null && notificationDTO.getStatus().equals("unread")){
                        sentPostReadNotification(notificationDTO);
                    }

                    final TextView inbox_title = (TextView) itemView.findViewById(R.id.item_inbox_title);
                    final TextView inbox_time = (TextView) itemView.findViewById(R.id.item_inbox_time);
                    final TextView item_inbox_message = (TextView) itemView.findViewById(R.id.item_inbox_message);
                    final ImageView inbox_image_arrow = (ImageView) itemView.findViewById(R.id.item_inbox_arrow_image);

                    // The row is restyled as read, in normal weight and grey, at once, without
                    // waiting for the server reply.
                    inbox_title.setTypeface(null, Typeface.NORMAL);
                    inbox_time.setTypeface(null, Typeface.NORMAL);

                    inbox_title.setTextColor(Color.GRAY);
                    item_inbox_message.setTextColor(Color.GRAY);
                    inbox_time.setTextColor(Color.GRAY);

                    ValueAnimator inbox_message_Animator;

                    // A visible message means the row is expanded, so this tap collapses it.
                    if(item_inbox_message.getVisibility() == View.VISIBLE){

                        item_inbox_message.setEnabled(false);
                        // Shrinks from the current height to 0 over 120 ms while fading, and the
                        // arrow turns back to 0 degrees.
                        inbox_message_Animator = ValueAnimator.ofInt(item_inbox_message.getHeight(), 0);
                        Animation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(120);
                        inbox_image_arrow.animate().rotation(0).setDuration(120);
                        item_inbox_message.startAnimation(animation);
                        inbox_message_Animator.addListener(new Animator.AnimatorListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // GONE is set only once the height reaches 0, so the shrink is
                                // seen.
                                item_inbox_message.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        });
                    }

                    else{

                        item_inbox_message.setVisibility(View.VISIBLE);
                        item_inbox_message.setEnabled(true);
                        // The view is made visible before growing. The final animated value is
                        // the measured height, leaving the message sized to its text.
                        View message_parent = (View) item_inbox_message.getParent();
                        // Example: a parent 360 px wide with 12 px padding on each side measures
                        // the message at exactly 336 px wide. Text needing 90 px gives an animator
                        // from 0 to 90.
                        item_inbox_message.measure(View.MeasureSpec.makeMeasureSpec(message_parent.getWidth() - message_parent.getPaddingLeft() - message_parent.getPaddingRight(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        inbox_message_Animator = ValueAnimator.ofInt(0, item_inbox_message.getMeasuredHeight());
                        Animation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(120);
                        item_inbox_message.startAnimation(animation);
                        // Expanding turns the arrow to 180 degrees and collapsing turns it back to
                        // 0, so its angle follows the row's state rather than stepping by a fixed
                        // amount.
                        inbox_image_arrow.animate().rotation(180).setDuration(120);
                    }

                    // Matches the 120 ms fade and rotation, so all three finish together.
                    inbox_message_Animator.setDuration(120);
                    inbox_message_Animator.setInterpolator(new AccelerateDecelerateInterpolator());

                    inbox_message_Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Integer value = (Integer) valueAnimator.getAnimatedValue();
                            // Each frame's height goes into the layout params, and requestLayout
                            // makes the list measure the row again.
                            item_inbox_message.getLayoutParams().height = value.intValue();
                            item_inbox_message.requestLayout();
                        }
                    });
                    inbox_message_Animator.start();
                }
            }

            // A tap on the row body, as opposed to its arrow, may open the notification's URL.
            @Override public void onItemClick(View itemView, int position, Object item) {

                if (item instanceof NotificationDTO){

                    NotificationDTO notificationDTO = (NotificationDTO) item;

                    // Both a non-empty URL and a code are required; without either, the tap does
                    // nothing. The non-null code also matters because a switch on a null String
                    // throws.
                    if (!TextUtils.isEmpty(notificationDTO.getUrl())
                        && notificationDTO.getCode() != null){

                        Intent intent = new Intent(InboxActivity.this, SplashscreenActivity.class);

                        // Codes "16", "17" and "11" set analytics to 0, 1 and 2, and "17" also
                        // sets openExternalUrl. Any other code starts the intent with only the URL
                        // as data.
                        switch (notificationDTO.getCode()){

                            case "16":
                                intent.putExtra("analytics", 0);
                                break;
                            case "17":
                                intent.putExtra("analytics", 1);
                                intent.putExtra("openExternalUrl", true);
                                break;
                            case "11":
                                intent.putExtra("analytics", 2);
                                break;
                        }

                        // setFlags replaces any earlier flags. Together with
                        // overridePendingTransition(0, 0) below, the switch to the splash screen
                        // shows no transition.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setData(Uri.parse(notificationDTO.getUrl()));

                        InboxActivity.this.startActivity(intent);
                        InboxActivity.this.overridePendingTransition(0, 0);

                    }

                }

            }
        });

        adapter.addAll(notificationDtos);
        inbox_listview.setAdapter(adapter);
    }

    /**
     * Set in onCreateOptionsMenu and null until the menu exists, so the read callback checks it
     * before use.
     */
    private Menu menu;

    private void sentPostReadNotification(NotificationDTO notificationDTO){
        Logger.log("sentPostReadNotification");

        String fullAccessToken = SharedPreferencesHelper.getFullAccessToken();
        String xAuthToken = SharedPreferencesHelper.getXAuthToken();
        // A saved device must exist, since its MAC address is read with no null check.
        String macAddress = SharedPreferencesHelper.getDevice().getMacAddress();

        // Sends this one notification's id. A failure is ignored, and a successful body is stored
        // as the unread notifications.
        AppController.getInstance().getApiInterface().readNotificationAll(fullAccessToken, xAuthToken, macAddress, notificationDTO.getId()).enqueue(new Callback<List<NotificationDTO>>() {
            @Override
            public void onFailure(Call<List<NotificationDTO>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<List<NotificationDTO>> call, Response<List<NotificationDTO>> response) {
                if(response.isSuccessful() && response.body() != null){

                    Logger.log("sentPostReadNotification resposne " + response);
                    SharedPreferencesHelper.setUnreadNotifications(response.body());

                    if(menu != null){
                        // The last menu item is refreshed, so the notification icon must be the
                        // final item in this activity's menu.
                        Helper.checkNotificationIcon(InboxActivity.this, menu.getItem(menu.size() -1));
                    }
                }
            }
        });
    }

    private void init(){
        inbox_delete_all = (LinearLayout) findViewById(R.id.inbox_delete_all);
        inbox_listview = (ListView) findViewById(R.id.inbox_listview);
        // Must be assigned before onCreate passes it to RetrofitTasks.
        getNotificationInterface = this;

        inbox_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final View clickedView = view;
                // The button is disabled while the confirmation dialog is open, which prevents
                // stacked dialogs. Cancel or the end of the delete request re-enables it.
                clickedView.setEnabled(false);

                // The dialog is not cancelable, so it only closes through Cancel or OK, the two
                // paths that lead to the button being enabled again.
                new AlertDialog.Builder(InboxActivity.this).setTitle(getString(R.string.app_name))
                    .setMessage(InboxActivity.this.getString(R.string.are_you_sure_delete_notification))
                    .setNegativeButton(InboxActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            clickedView.setEnabled(true);
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // OK closes the dialog by default while the request runs, and the button stays
                    // disabled until the callback.
                    @Override public void onClick(DialogInterface dialog, int which) {

                        String fullAccessToken = SharedPreferencesHelper.getFullAccessToken();
                        String xAuthToken = SharedPreferencesHelper.getXAuthToken();

                        AppController.getInstance().getApiInterface().removeNotifications(fullAccessToken, xAuthToken).enqueue(new Callback<Void>() {
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                clickedView.setEnabled(true);
                                // The toast uses the application context, so it can still be shown
                                // if this activity is gone when the reply arrives.
                                Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // Re-enabled on every reply, success or not, as on the failure
                                // path.
                                clickedView.setEnabled(true);
                                if(response.isSuccessful()){

                                    // If notifications never loaded there is no adapter, so the
                                    // stored unread list is left as it is, though success is still
                                    // shown.
                                    if(adapter != null){
                                        adapter.clear();
                                        adapter.notifyDataSetChanged();
                                        SharedPreferencesHelper.setUnreadNotifications(new LinkedList<NotificationDTO>());
                                    }

                                    Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.string_success), Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                }).setCancelable(false).show();
            }
        });

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the read-request callback can update the notification icon later.
        this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Hands the fetched list to populateInbox, which builds a new adapter on each call.
     */
    @Override
    public void getNotificationsResponse(List<NotificationDTO> notificationDTOS) {
        populateInbox(notificationDTOS);
    }
}
