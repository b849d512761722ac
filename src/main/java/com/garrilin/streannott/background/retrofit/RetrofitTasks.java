/*
 * Calls the app's REST API through the shared Retrofit interface from AppController and writes
 * each result back into SharedPreferencesHelper. Most calls send the stored access token and auth
 * token. The login path starts the reseller, layout and user requests together; the user result
 * leads to the services request, and the services result polls once a second until a reseller is
 * stored or the reseller request has failed, and then opens the next screen. User, services and
 * reseller are served from the stored copy while its expiration time is still in the future, with
 * no request. Most 401 answers go to refreshTokenIfExist, which refreshes the token at most once
 * per 15 minutes and otherwise logs out and restarts at the splash screen.
 */
package com.garrilin.streannott.background.retrofit;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.insidechat.InsideChatView;
import com.zalvomex.insidechat.model.AWSKey;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.analytics.GoogleAnalyticsSingleton;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.ProgramDatabaseDownloader;
import com.garrilin.streannott.interfaces.DataCallback;
import com.garrilin.streannott.interfaces.GetNotificationInterface;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.interfaces.RecreateFragmentInterface;
import com.garrilin.streannott.listener.OnImageUploadCallback;
import com.garrilin.streannott.model.ServerTime;
import com.garrilin.streannott.model.TabLayoutVersion;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.model.user.ReminderDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.model.user.UserVideoDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.annotation.Annotation;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class RetrofitTasks {

    // Set when the last reseller request ended without a reseller (no answer, or an error other than
    // 401, which refreshes the token and repeats it), so the login stops waiting for the reseller.
    private static volatile boolean resellerFailed;

    // Random 30-letter lowercase key sent with the device registration
    private static String getKey() {
        // SecureRandom is used for the letters, so each key comes from a cryptographic source
        // rather than a seeded sequence.
        final Random r = new SecureRandom();
        // nextInt(26) returns 0 to 25, so every character lies from 'a' to 'z'. For example, a
        // draw of 2 gives 'a' + 2, which is 'c'.
        int a = 'a';
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; ++i)
            sb.append((char) (a + r.nextInt(26)));

        return sb.toString();
    }

    /**
     * The reseller and layout requests are started before the user request, so the reseller can
     * arrive while the user and services requests run. The login only moves on once the services
     * poll sees a stored reseller or a failed reseller request. justRefresh is false, so getUser
     * goes on to the services request and, through that, to navigation. pd is dismissed by getUser
     * on its cached path and on its error branches.
     */
    public static void getUserAndUserServicesAndResellerOnLogin(Context context, ProgressDialog pd, String referrerId) {
        getResellerFull(context);
        getApplicationLayout(context);
        getUser(context, false, pd, referrerId);
        // The sync time is written as soon as the requests are queued, not when they finish, so it
        // is stored even if every request later fails.
        SharedPreferencesHelper.putLastSyncTime(new java.util.Date().getTime());
    }

    /**
     * Waits for the Firebase instance id task before registering the device. The token from that
     * task is preferred, and the stored FCM token is kept as the fallback when the task fails. On
     * success, the server's device and signature are stored. A 401 goes to the token refresh. Any
     * other failure clears the sent flag and the send time.
     */
    public static void sendUserDevice(Context context) {
        Logger.log("FCM registerDevice ");
        Logger.log("FCM registerDevice " + SharedPreferencesHelper.getFCMToken());
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener((task) -> {
                    // Starts from the stored token, so a failed task still registers with whatever
                    // token was saved earlier.
                    String fcmToken = SharedPreferencesHelper.getFCMToken();

                    if (task.isSuccessful()) {
                        fcmToken = task.getResult().getToken();
                    }
                    Device device = SharedPreferencesHelper.getDevice();
                    // A fresh random key is generated on every registration, so two calls never
                    // send the same hash except by chance.
                    String hash = getKey();
                    // The token is saved before the request, so it stays stored even when the
                    // registration itself fails.
                    SharedPreferencesHelper.setFCMToken(fcmToken);
                    // The arguments are positional and must keep the order the API interface
                    // declares. The OS name is the fixed string "android", and the device fields
                    // come from the locally stored device.
                    AppController.getInstance().getApiInterface().sendDeviceFull(SharedPreferencesHelper.getFullAccessToken(),
                            SharedPreferencesHelper.getXAuthToken(),
                            device.getMacAddress(),
                            fcmToken,
                            device.getModel(),
                            device.getKind(),
                            "android",
                            device.getOsVersion(),
                            Helper.getApplicationVersion(context),
                            com.garrilin.streannott.util.Helper.getApplicationPackageName(context),
                            hash).enqueue(new Callback<Device>() {
                        @Override
                        public void onResponse(@NonNull Call<Device> call, @NonNull Response<Device> response) {
                            // Both conditions must hold. A 2xx reply with an empty body takes the
                            // error branch below.
                            if (response.isSuccessful() && response.body() != null) {
                                // The sent flag and the send time are stored together. The error
                                // branches reset both, with the time reset to 0.
                                SharedPreferencesHelper.setSendDevice(true);
                                SharedPreferencesHelper.putSendDeviceTime(new java.util.Date().getTime());
                                // The stored device is replaced by the server's copy, which
                                // carries the signature that getAWSKey sends later.
                                SharedPreferencesHelper.putDevice(response.body());
                                SharedPreferencesHelper.putSignature(response.body().getSignature());
                                // The device id is the MAC address of the local device that was
                                // read before the request, not a field of the response.
                                SharedPreferencesHelper.putDeviceId(device.getMacAddress());
                            } else {
                                Logger.log("FCM registerDevice error1 " + response.code());
                                Logger.log("FCM registerDevice error2 " + response.errorBody());
                                Logger.log("FCM registerDevice error3 " + response.message());
                                try {
                                    if (response.errorBody() != null) {
                                        // On a 401 the sent flag and the time are left as they
                                        // were, and only the token refresh runs.
                                        if (response.code() == 401) {
                                            refreshTokenIfExist(context, "registerDevice");
                                        } else {
                                            // Any other error status writes the local device back
                                            // and marks it as not sent, with its send time set to
                                            // 0.
                                            SharedPreferencesHelper.setSendDevice(false);
                                            SharedPreferencesHelper.putDevice(device);
                                            SharedPreferencesHelper.putSendDeviceTime(0L);
                                        }
                                    } else {
                                        // When there is no error body, the flag and the time are
                                        // reset but the stored device is not rewritten.
                                        SharedPreferencesHelper.setSendDevice(false);
                                        SharedPreferencesHelper.putSendDeviceTime(0L);
                                    }
                                } catch (Exception e) {
                                    Logger.logError("FCM registerDevice exception ", e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Device> call, @NonNull Throwable t) {
                            // A transport failure only logs. The sent flag and the stored device
                            // keep their previous values.
                            Logger.logError("FCM registerDevice onFailure ", t);

                        }
                    });
                });

    }

    /**
     * Lets a caller receive an untyped result. getAWSKey passes the AWSKey body to onResponse and
     * any failure to onError.
     */
    public interface ApiCallback {
        void onResponse(Object response);

        void onError(Throwable error);
    }

    /**
     * Sends the device id and the signature stored by the device registration, plus the current
     * time in milliseconds. Every HTTP answer reaches onResponse. For a non-2xx status Retrofit's
     * body() is null, so the callback then gets null rather than an error.
     */
    public static void getAWSKey(@NonNull ApiCallback callback) {
        AppController.getInstance().getApiInterface().getAWSKey(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                SharedPreferencesHelper.getDeviceId(),
                SharedPreferencesHelper.getSignature(),
                System.currentTimeMillis()).enqueue(new Callback<AWSKey>() {
            @Override
            public void onResponse(@NonNull Call<AWSKey> call, @NonNull Response<AWSKey> response) {
                try {
                    AWSKey awsKey = response.body();
                    // If the caller's own onResponse throws, the exception is caught below and
                    // passed to onError. One call can therefore reach both methods.
                    callback.onResponse(awsKey);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AWSKey> call, @NonNull Throwable t) {
                // Only transport failures, such as no connection or a timeout, arrive here.
                callback.onError(t);
            }
        });
    }

    /**
     * Sends the new and the old FCM token for the device id that the registration stored from the
     * server. A success changes nothing locally. Failures follow the same rules as the
     * registration: a 401 refreshes the token, and any other failure clears the sent flag and its
     * time.
     */
    public static void sendUpdateUserDevice(Context context, String fcmToken, String oldFcmToken) {

        Logger.log("FCM sendUpdateUserDevice ");

        Device device = SharedPreferencesHelper.getDevice();

        AppController.getInstance().getApiInterface().sendUpdateDeviceFCM(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                device.getId(),
                fcmToken,
                oldFcmToken).enqueue(new Callback<Device>() {
            @Override
            public void onResponse(Call<Device> call, Response<Device> response) {
                Logger.log("FCM sendUpdateUserDevice response " + response);

                // An empty 2xx body counts as a failure here too.
                if (!response.isSuccessful() || response.body() == null) {
                    try {
                        if (response != null && response.errorBody() != null) {
                            if (response.code() == 401) {
                                refreshTokenIfExist(context, "updateUserDevice");

                            } else {
                                SharedPreferencesHelper.setSendDevice(false);
                                SharedPreferencesHelper.putSendDeviceTime(0L);
                            }
                        } else {
                            SharedPreferencesHelper.setSendDevice(false);
                            SharedPreferencesHelper.putSendDeviceTime(0L);
                        }
                    } catch (Exception e) {
                        Logger.logError("FCM sendUpdateUserDevice exception ", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Device> call, Throwable t) {
                Logger.logError("FCM sendUpdateUserDevice onFailure ", t);

            }
        });
    }

    /**
     * Asks the server to revert the user info. The local revert flag is cleared only after a
     * successful reply with a body. On any failure the flag stays set, so a later call still sees
     * the revert as pending.
     */
    public static void revertUser() {
        Logger.log("revertUser called ");
        AppController.getInstance().getApiInterface().revertUserInfo(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Logger.log("revertUser response ");
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putToRevertUser(false);
                    Logger.log("revertUser response 2");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    /**
     * Applies a coupon. On success the returned services are stored, the user is refreshed without
     * navigation, and the fragment is recreated. A reply with an error body recreates the fragment
     * and shows the no-match toast. A non-2xx reply without an error body shows nothing. A
     * transport failure shows the server error toast.
     */
    public static void useCouponCodeVoucher(Context context, String couponCode, RecreateFragmentInterface recreateFragmentInterface) {
        Logger.log("useCouponCodeVoucher called ");
        AppController.getInstance().getApiInterface().posetSetCouponCode(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), couponCode,null).enqueue(new Callback<UserServicesDTO>() {
            @Override
            public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> responseSetCouponCode) {
                Logger.log("posetSetCouponCode response ");
                if (responseSetCouponCode.isSuccessful() && responseSetCouponCode.body() != null) {
                    SharedPreferencesHelper.putUserServices(responseSetCouponCode.body());
                    // justRefresh is true, so getUser does not chain to services or navigation. If
                    // the stored user has not expired, no user request is made at all.
                    getUser(context, true, null, null);
                    if (recreateFragmentInterface != null) {
                        recreateFragmentInterface.recreateFragment();
                    }
                    // The toast needs a Context that can show UI. The callback runs on Retrofit's
                    // callback executor, which on Android is the main thread.
                    Toast.makeText(context, context.getString(R.string.string_success), Toast.LENGTH_SHORT).show();
                } else {
                    if (responseSetCouponCode.errorBody() != null) {
                        if (recreateFragmentInterface != null) {
                            recreateFragmentInterface.recreateFragment();
                        }
                        Toast.makeText(context, context.getString(R.string.code_not_match), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                Logger.logError("posetSetCouponCode ", t);
                Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The background refresh. Every call here uses justRefresh true, so results are only stored
     * and no screen is opened. This is the only place that also fetches the server time.
     */
    public static void getUserAndUserServicesAndResellerAndAppLayout(Context context) {
        getApplicationLayout(context);
        getUser(context, true, null, null);
        getResellerFull(context);
        getServerTime(context);
        // With justRefresh true, the services result is stored without any reseller polling or
        // navigation.
        getUserServices(context,true,null);
        SharedPreferencesHelper.putLastSyncTime(new java.util.Date().getTime());
    }

    public static void getOnlyApplicationLayout(Context context) {
        getApplicationLayout(context);
    }

    public static void getOnlyReseller(Context context) {
        getResellerFull(context);
    }

    /**
     * justRefresh true only stores the user. False also continues to the services request and the
     * login navigation.
     */
    public static void getOnlyUser(Context context, boolean justRefresh) {
        getUser(context, justRefresh, null, null);
    }

    public static void getOnlyUserServices(Context context) {
        getUserServices(context, true,null);
    }

    /**
     * Returns early with the stored user while its expiration is still ahead of the clock.
     * Otherwise it fetches the user on an IO thread and handles the result on the main thread. The
     * login path (justRefresh false) then continues to getUserServices. Errors are told apart by
     * searching the exception message for a status code.
     */
    public static void getUser(Context context, boolean justRefresh, ProgressDialog pd, String referrerId) {
        Logger.log("gettUser user start ");

        UserDTO userDTO = SharedPreferencesHelper.getUser();

        // For example, an expiration 60 000 ms ahead of now counts as a hit: no request is made,
        // and only the dialog and the services step run.
        if (userDTO != null && userDTO.getExpirationMilis() > System.currentTimeMillis()) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (!justRefresh) {
                // On the cached path the login still needs the services step, because that step
                // owns the navigation.
                getUserServices(context, justRefresh, referrerId);
            }

            return;
        }

        // The third argument is true. subscribeOn moves the request off the caller's thread, and
        // observeOn brings the callbacks back to the main thread, where the alerts and the dialog
        // can be touched.
        AppController.getInstance().getApiInterface().getUser(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserDTO>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(UserDTO userDTO) {
                        // A stored user is what the expiration check at the top reads on the next
                        // call.
                        if (userDTO != null) {
                            SharedPreferencesHelper.putUser(userDTO);

                            if (!justRefresh) {
                                getUserServices(context, justRefresh, referrerId);
                            }

                        } else {
                            // A null value shows a server error, but the dialog is left showing
                            // and the login button is not re-enabled on this branch.
                            Helper.showAlert(context, context.getString(R.string.server_error),
                                    context.getString(R.string.server_error_try_again),
                                    context.getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Status codes are matched as substrings of the exception message, so a
                        // message such as "HTTP 401 Unauthorized" takes the token refresh branch.
                        if (e.getMessage().contains("401")) {
                            refreshTokenIfExist(context, "getUser");

                        } else if (e.getMessage().contains(String.valueOf(666))) {
                            // A message containing 666 logs the user out. Only the login path also
                            // shows the not_active_user alert and dismisses the dialog.
                            SharedPreferencesHelper.logOut();

                            if (!justRefresh) {
                                Helper.showAlert(context, context.getString(R.string.not_active_user_title),
                                        context.getString(R.string.not_active_user_text),
                                        context.getString(R.string.ok));

                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } else {
                                SharedPreferencesHelper.logOut();
                            }


                        } else {
                            // Any other error shows the server error. On the login path the login
                            // button is re-enabled so the user can try again.
                            Helper.showAlert(context, context.getString(R.string.server_error),
                                    context.getString(R.string.server_error_try_again),
                                    context.getString(R.string.ok));

                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // login_login_btn is a static field of LoginActivity and is null when
                            // that screen has not set it. The check keeps this from throwing.
                            if (!justRefresh && LoginActivity.login_login_btn != null) {
                                LoginActivity.login_login_btn.setEnabled(true);
                            }
                        }
                    }
                });
    }

    private static void getUserServices(Context context, boolean justRefresh, String referrerId) {
        // A new single-thread worker is created for each call. It is only scheduled on the login
        // path or on the 601 branch, and it is shut down from the main-thread handler once
        // navigation happens or the reseller request has failed.
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

        // The stored services are reused while their expiration time lies in the future. The same
        // worker is handed on, so the login poll still runs on this cached path.
        UserServicesDTO userServicesDTO = SharedPreferencesHelper.getUserServicesDTO();
        if (userServicesDTO != null && userServicesDTO.getExpirationMilis() > System.currentTimeMillis()) {
            parseOnSuccessUserServices(context, justRefresh, worker, userServicesDTO, referrerId);
            return;
        }

        Logger.log("userServices success justRefresh " + justRefresh);

        // Sends the access token, the MAC address from Helper, the auth token and true. As in
        // getUser, the work runs on an IO thread and the results arrive on the main thread.
        AppController.getInstance().getApiInterface().getUserServices(SharedPreferencesHelper.getFullAccessToken(),
                Helper.getMacAdress(context),
                SharedPreferencesHelper.getXAuthToken(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserServicesDTO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(UserServicesDTO userServicesDTO) {
                        if (userServicesDTO != null) {
                            // The same method handles both the cached and the fetched result, so
                            // storing and login navigation behave the same either way.
                            parseOnSuccessUserServices(context, justRefresh, worker, userServicesDTO, referrerId);
                        } else {
                            Helper.showAlert(context, context.getString(R.string.server_error),
                                    context.getString(R.string.server_error_try_again),
                                    context.getString(R.string.ok));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in getUser, the status code is found by a substring search of the
                        // exception message.
                        if (e.getMessage().contains("401")) {
                            refreshTokenIfExist(context, "getUserServices");

                        } else if (e.getMessage().contains(String.valueOf(601))) {
                            // A message containing 601 clears the stored services. Later calls
                            // therefore miss the cache and request them again.
                            SharedPreferencesHelper.putUserServices(null);

                            if (!justRefresh) {
                                // With stored tab layout content, the login still waits for the
                                // reseller and then opens the main layout without services.
                                // Without stored content it shows the not_user_services alert,
                                // whose button opens the shop.
                                if (SharedPreferencesHelper.getTabLayoutContent() != null) {
                                    // The handler is bound to the main looper because its message
                                    // is sent from the worker thread, while starting an activity
                                    // and showing alerts must happen on the main thread.
                                    Handler mHandler = new Handler(Looper.getMainLooper()) {

                                        @Override
                                        public void handleMessage(Message msg) {
                                            try {
                                                // Shutting down first stops further polls. Otherwise
                                                // the next poll a second later would post another
                                                // message and start the activity again.
                                                worker.shutdown();
                                                // When no reseller was stored, the request failed.
                                                // The server error is shown, the login screen is
                                                // released, and no activity is started.
                                                if (endLoginWithoutReseller(context)) {
                                                    return;
                                                }

                                                Intent intent = new Intent(context, MainLayoutActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                            }
                                        }
                                    };

                                    Runnable task = new Runnable() {
                                        public void run() {
                                            // The worker thread reads the volatile flag, so it
                                            // sees a failure set in the Retrofit callback. For
                                            // example, a reseller request that failed at 2.5 s is
                                            // seen by the poll at 3 s.
                                            if (SharedPreferencesHelper.getFullReseller() != null || resellerFailed) {
                                                mHandler.obtainMessage(1, "").sendToTarget();
                                            }
                                        }
                                    };
                                    // The first poll runs after 1 s and then every 1 s, until the
                                    // handler shuts the worker down.
                                    worker.scheduleAtFixedRate(task, 1, 1, TimeUnit.SECONDS);
                                } else {
                                    // The click listener is set on the positive button returned by
                                    // the alert, so pressing it starts ShopActivity.
                                    Helper.showAlert(context, context.getString(R.string.not_user_services_title),
                                            context.getString(R.string.not_user_services_text),
                                            context.getString(R.string.ok))
                                            .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(context, ShopActivity.class);
                                            context.startActivity(intent);
                                        }
                                    });
                                }
                            } else {
                                // On the refresh path the user is logged out only when no tab
                                // layout content is stored. With content the app keeps running
                                // without services.
                                if (SharedPreferencesHelper.getTabLayoutContent() == null) {
                                    SharedPreferencesHelper.logOut();
                                }

                            }

                        } else if (e.getMessage().contains(String.valueOf(601))) {
                            SharedPreferencesHelper.putUserServices(null);

                            if (!justRefresh) {
                                if (SharedPreferencesHelper.getTabLayoutContent() != null) {
                                    Handler mHandler = new Handler(Looper.getMainLooper()) {

                                        @Override
                                        public void handleMessage(Message msg) {
                                            try {
                                                worker.shutdown();

                                                Intent intent = new Intent(context, MainLayoutActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                            }
                                        }
                                    };

                                    Runnable task = new Runnable() {
                                        public void run() {
                                            if (SharedPreferencesHelper.getFullReseller() != null) {
                                                mHandler.obtainMessage(1, "").sendToTarget();
                                            }
                                        }
                                    };
                                    worker.scheduleAtFixedRate(task, 1, 1, TimeUnit.SECONDS);
                                } else {
                                    Helper.showAlert(context, context.getString(R.string.not_user_services_title),
                                            context.getString(R.string.not_user_services_text),
                                            context.getString(R.string.ok))
                                            .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(context, ShopActivity.class);
                                            context.startActivity(intent);
                                        }
                                    });
                                }
                            } else {
                                if (SharedPreferencesHelper.getTabLayoutContent() == null) {
                                    SharedPreferencesHelper.logOut();
                                }


                            }
                        } else if (e.getMessage().contains(String.valueOf(666))) {
                            // A message containing 666 is handled the same way on both paths: the
                            // not_active_user alert, the login screen released, and a logout.
                            Helper.showAlert(context, context.getString(R.string.not_active_user_title),
                                    context.getString(R.string.not_active_user_text),
                                    context.getString(R.string.ok));
                            try {
                                // releaseLoginScreen reads static fields of LoginActivity. Any
                                // exception it throws is logged so that the logout below still
                                // runs.
                                releaseLoginScreen();
                            } catch (Exception e1) {
                                Logger.logError("USER_NOT_ACTIVE error ", e1);
                            }
                            SharedPreferencesHelper.logOut();

                        } else if (e.getMessage().contains(String.valueOf(627))) {
                            // A message containing 627 shows the max_devices alert, releases the
                            // login screen and logs out. The catch keeps the logout from being
                            // skipped.
                            Helper.showAlert(context, context.getString(R.string.max_devices_title),
                                    context.getString(R.string.max_devices_text),
                                    context.getString(R.string.ok));

                            try {
                                releaseLoginScreen();
                            } catch (Exception e1) {
                                Logger.logError("MAX_DEVICES_REACHED error ", e1);
                            }
                            SharedPreferencesHelper.logOut();


                        } else if (e.getMessage().contains(String.valueOf(639))) {
                            // A message containing 639 logs out with no alert and leaves the login
                            // screen as it is.
                            SharedPreferencesHelper.logOut();

                        } else {
                            // Any other error shows the server error. Only the login path releases
                            // the login screen, so a background refresh leaves it alone.
                            Helper.showAlert(context, context.getString(R.string.server_error),
                                    context.getString(R.string.server_error_try_again),
                                    context.getString(R.string.ok));

                            if (!justRefresh) {
                                releaseLoginScreen();
                            }
                        }
                    }
                });
    }

    /**
     * Lets the user try again on the login screen: its button is enabled and its progress dialog closed.
     */
    private static void releaseLoginScreen() {
        // Both fields are static members of LoginActivity and are null until that screen sets
        // them, so each is checked before use.
        if (LoginActivity.login_login_btn != null) {
            LoginActivity.login_login_btn.setEnabled(true);
        }
        if (LoginActivity.pd != null) {
            LoginActivity.pd.dismiss();
        }
    }

    /**
     * Ends the login's wait for a reseller request that failed: shows the server error and releases
     * the login screen. Whether there was no reseller to go on with.
     */
    private static boolean endLoginWithoutReseller(Context context) {
        // A stored reseller means the poll fired because the request succeeded or the cache was
        // still valid. false lets the handler go on to navigation.
        if (SharedPreferencesHelper.getFullReseller() != null) {
            return false;
        }
        Helper.showAlert(context, context.getString(R.string.server_error),
                context.getString(R.string.server_error_try_again),
                context.getString(R.string.ok));
        releaseLoginScreen();
        return true;
    }

    /**
     * Stores the services. On the login path (justRefresh false) it then polls until a full
     * reseller has been stored before navigating, so navigation waits for the reseller request
     * that runs in parallel; if that request fails, the login ends with the server error. An empty
     * or null referrerId opens the main layout. Any other value opens the event details with extras
     * "referrerId" and "from" = "splash". Both start a new, cleared task.
     */
    private static void parseOnSuccessUserServices(Context context, boolean justRefresh, ScheduledExecutorService worker, UserServicesDTO userServicesDTO, String referrerId) {
        // The services are stored before the path check, so the refresh path and the login path
        // both update the cache.
        SharedPreferencesHelper.putUserServices(userServicesDTO);

        // On the refresh path the method ends here. The worker created by getUserServices is then
        // never scheduled.
        if (!justRefresh) {
            // The handler uses the main looper so that the message posted from the worker thread
            // starts the activity on the main thread.
            Handler mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        worker.shutdown();
                        if (endLoginWithoutReseller(context)) {
                            return;
                        }
                        // Both null and the empty string mean there is no referrer, and the main
                        // layout opens.
                        if (referrerId == null || referrerId.equals("")) {
                            Intent intent = new Intent(context, MainLayoutActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        } else {
                            // NEW_TASK is needed because the context may not be an activity, and
                            // CLEAR_TASK removes the login or splash screen from the back stack.
                            final Intent startIntent = new Intent(context, EventDetailsActivity.class);
                            startIntent.putExtra("referrerId", referrerId);
                            startIntent.putExtra("from", "splash");
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(startIntent);
                        }
                        Logger.log("userServices success MainActivity.class END ");
                    } catch (Exception e) {
                        Logger.logError("userServices success error ", e);

                    }
                }
            };

            Runnable task = new Runnable() {
                public void run() {
                    // The flag is cleared whenever a new reseller request starts. A failure from
                    // an earlier request therefore cannot end a later login wait early.
                    if (SharedPreferencesHelper.getFullReseller() != null || resellerFailed) {
                        mHandler.obtainMessage(1, "").sendToTarget();
                    }
                }
            };
            // The first poll runs after 1 s and then every 1 s. The handler shuts the worker down
            // before starting the activity, which stops further polls. If the reseller request
            // fails, it shuts the worker down, shows the server error and releases the login screen.
            worker.scheduleAtFixedRate(task, 1, 1, TimeUnit.SECONDS);
        }

    }

    /**
     * Returns at once while the stored reseller has not expired. The flag is not reset then, but
     * the poll still passes because a reseller is stored. Otherwise the flag is cleared and a
     * request is made. Success can start an EPG database download and a new-version prompt, and
     * then stores the reseller, which is what the login poll waits for.
     */
    private static void getResellerFull(Context context) {
        Logger.log("getResellerFull called ");
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if (reseller != null && reseller.getExpirationMilis() > System.currentTimeMillis()) {
            return;
        }
        // Cleared before the request, so a poll that starts now waits for this request's outcome
        // and not for an older one.
        resellerFailed = false;
        AppController.getInstance().getApiInterface()
                .getResellerFull(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<ResellerDTO>() {
                    @Override
                    public void onResponse(Call<ResellerDTO> call, Response<ResellerDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getResellerFull response " + response.body());
                            // The previously stored reseller is read before the new one is stored
                            // below. It decides between an update and a first download.
                            ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
                            // With a stored reseller, a download starts only when the server
                            // version is above the stored EPG version. For example, stored 3 and
                            // server 5 downloads version 5 from the response URL, while stored 5
                            // and server 5 does nothing.
                            if (reseller != null && SharedPreferencesHelper.getEpgVersion() < response.body().getEpgSQLiteDatabaseVersion()) {
                                Logger.log("getResellerFull response getEpgVersion " + SharedPreferencesHelper.getEpgVersion());
                                Logger.log("getResellerFull response 1getEpgVersion " + response.body().getEpgSQLiteDatabaseVersion());

                                // A server version of 0 never starts a download on this update
                                // path.
                                if (response.body().getEpgSQLiteDatabaseVersion() != 0) {
                                    new ProgramDatabaseDownloader(context, response.body().getEpgSQLiteDatabaseVersion()).execute(response.body().getEpgSQLiteDatabaseURL());
                                }
                            } else if (response.body() != null && reseller == null) {
                                // With no stored reseller, the database is downloaded whatever the
                                // version, including 0.
                                new ProgramDatabaseDownloader(context, response.body().getEpgSQLiteDatabaseVersion()).execute(response.body().getEpgSQLiteDatabaseURL());
                            }

                            Logger.log("response.body().getOttAppVersion() " + response.body().getOttAppVersion());
                            Logger.log("Helper.getVersionCode(context) " + Helper.getVersionCode(context));
                            Logger.log("response.body().getAppSettings() " + response.body().getAppSettings());

                            // A null app version skips the check. For example, a server value of
                            // 42 against an installed version code of 41 sets the flag and shows
                            // the prompt.
                            if (response.body().getOttAppVersion() != null && response.body().getOttAppVersion() > Helper.getVersionCode(context)) {
                                // This static flag on SplashscreenActivity records that an update
                                // exists, for other code to read.
                                SplashscreenActivity.hasNewVersion = true;

                                Helper.showAlert(context, context.getString(R.string.new_version_available_title),
                                        context.getString(R.string.new_version_available_text),
                                        context.getString(R.string.ok))
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Any dismissal opens the store page for this
                                                // package. The market scheme is tried first, and
                                                // when no activity handles it, the https store page
                                                // is opened instead.
                                                final String appPackageName = context.getPackageName();
                                                try {
                                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                            }
                                        });
                            }

                            // The reseller is stored only after the checks above, and this write
                            // is what ends the login poll.
                            SharedPreferencesHelper.putResellerFull(response.body());
                        } else {
                            try {
                                Logger.log("getResellerFull error response ");

                                // The response cannot be null inside onResponse. The check only
                                // guards the error body before the 401 test.
                                if (response != null && response.errorBody() != null) {
                                    if (response.code() == 401) {
                                        refreshTokenIfExist(context, "getResellerFull");
                                    }

                                }
                                // A 401 leaves the flag false, so the login keeps waiting while
                                // the token refresh runs. Any other status, such as 500, sets the
                                // flag and ends the wait with the server error. A 2xx reply with
                                // no body counts as a failure too.
                                resellerFailed = response.code() != 401;
                            } catch (Exception e) {
                                Logger.logError(" getResellerFull exception ", e);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResellerDTO> call, Throwable t) {
                        // A transport failure also ends the login's wait for the reseller.
                        resellerFailed = true;
                    }
                });
    }

    /**
     * Sends only the access token and the upper-cased country code, without the auth token. Only a
     * successful reply with a body is stored, so a failed request keeps the previous layout.
     */
    private static void getApplicationLayout(Context context) {
        String countryCode = Helper.getCountryCode(context);
        Logger.log("getApplicationLayout called2 countryCode= " + countryCode);
        AppController.getInstance().getApiInterface()
                .getApplicationLayout(SharedPreferencesHelper.getFullAccessToken(), countryCode.toUpperCase())
                .enqueue(new Callback<ApplicationLayoutDTO>() {
                    @Override
                    public void onResponse(Call<ApplicationLayoutDTO> call, Response<ApplicationLayoutDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getApplicationLayout  response " + response.body());
                            Logger.log("getApplicationLayout  url " + call.request().url());
                            SharedPreferencesHelper.putApplicationLayout(response.body());

                        } else {
                            Logger.log("getApplicationLayout  response " + response.raw().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApplicationLayoutDTO> call, Throwable t) {
                        Logger.logError("getApplicationLayout  error ", t);
                    }
                });
    }


    /**
     * A null server version always refetches. A version newer than the stored one is refetched and
     * saved once its layout is stored, so a failed fetch is tried again on the next call. Otherwise
     * the cached content is returned without a request. Any failure of the version call falls back
     * to fetching the layout.
     */
    public static void getTabLayout(Context context, @NonNull final DataCallback callback) {
        // The version request passes fixed literal strings instead of the stored tokens.
        AppController.getInstance().getApiInterface().getTabLayoutVersion("YOUR_API_TOKEN", "YOUR_RESELLER_ID").enqueue(new Callback<TabLayoutVersion>() {
            @Override
            public void onResponse(@NonNull Call<TabLayoutVersion> call, @NonNull Response<TabLayoutVersion> response) {
                if (response.body() != null && response.isSuccessful()) {
                    if (response.body().getVersion() == null) {
                        getTabLayoutFromApi(context, callback);
                    } else {
                        // For example, stored 2 and server 3 fetches the layout, and 3 is saved
                        // only when that fetch succeeds. Stored 3 and server 3 returns the cached
                        // content, which is null when none was ever stored.
                        if (SharedPreferencesHelper.getTabLayoutVersion() < response.body().getVersion()) {
                            final int version = response.body().getVersion();
                            getTabLayoutFromApi(context, new DataCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    // The version is saved inside the success callback. A failed
                                    // fetch leaves the old version, so the next call fetches
                                    // again.
                                    SharedPreferencesHelper.putTabLayoutVersion(version);
                                    callback.onSuccess(o);
                                }

                                @Override
                                public void onError() {
                                    callback.onError();
                                }
                            });
                        } else {
                            // The cached content is returned without a request, even when it is
                            // null.
                            callback.onSuccess(SharedPreferencesHelper.getTabLayoutContent());
                        }
                    }
                } else {
                    getTabLayoutFromApi(context, callback);
                }

            }

            @Override
            public void onFailure(@NonNull Call<TabLayoutVersion> call, @NonNull Throwable t) {
                getTabLayoutFromApi(context, callback);
            }
        });
    }

    /**
     * Builds the device kind: "stb" for a set-top box, otherwise the stored device kind in lower
     * case, for example "Tablet" becomes "tablet". If reading the stored device throws, for
     * instance when none is stored, the kind stays null and the empty check below turns it into
     * "mobile". The result is stored before the callback runs.
     */
    private static void getTabLayoutFromApi(Context context, final DataCallback callback) {
        String token = SharedPreferencesHelper.getFullAccessToken();
        String countryCode = Helper.getCountryCode(context);
        String deviceKind = null;
        if (Helper.checkIfSTB(context)) {
            deviceKind = "stb";
        } else {

            try {
                // The catch turns a missing device or a missing kind into the fallback below
                // instead of an exception.
                deviceKind = SharedPreferencesHelper.getDevice().getKind().toLowerCase();
            } catch (Exception ex) {
            }

        }

        if(TextUtils.isEmpty(deviceKind)){
            deviceKind = "mobile";
        }

        // The stored debug mode flag is sent as the last request argument.
        boolean localDebItemsOnly = SharedPreferencesHelper.getDebugMode();

        // The fourth argument is true. As elsewhere, the request runs on an IO thread and the
        // callbacks run on the main thread.
        AppController.getInstance().getApiInterface().getTabLayout(token, countryCode.toUpperCase(), deviceKind, true, localDebItemsOnly)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TabLayoutContent>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TabLayoutContent tabs) {
                        if (tabs != null) {
                            // The content is stored first, so the cached branch of getTabLayout
                            // returns it later and the services error path can find it.
                            SharedPreferencesHelper.setTabLayoutContent(tabs);

                            // The callback may be null here. getTabLayout always passes one, so
                            // this only matters for other callers.
                            if (callback != null) {
                                callback.onSuccess(tabs);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure reaches the caller as a plain onError with no cause. The
                        // stored content and version stay as they were.
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetched only during the background refresh. Only a successful reply with a body updates the
     * stored server time difference, which is computed by the helper.
     */
    private static void getServerTime(Context context) {
        Logger.log("getServerTime called2 ");

        AppController.getInstance().getApiInterface()
                .getServerTime("YOUR_API_TOKEN")
                .enqueue(new Callback<ServerTime>() {
                    @Override
                    public void onResponse(Call<ServerTime> call, Response<ServerTime> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getServerTime  response " + response.body());
                            // The whole ServerTime body is passed to the helper, which derives and
                            // stores the difference itself.
                            SharedPreferencesHelper.putServerTimeDifference(response.body());

                        } else {
                            Logger.log("getServerTime  response " + response.raw().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerTime> call, Throwable t) {
                        Logger.logError("getServerTime  erroe ", t);
                    }
                });
    }

    /**
     * Looks the type up by the extension taken from the URL or path. For example
     * "/cache/photo.jpg" gives "jpg" and then "image/jpeg". An extension that MimeTypeMap does not
     * know gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Uploads the file as a multipart part. On success the returned user is stored, image caches
     * are cleared, and the callback gets the user. On any outcome the file is deleted, so the
     * caller must not reuse it after the upload.
     */
    public static void uploadAvatar(final Context context, File file, final OnImageUploadCallback onImageUploadCallback) {
        // The multipart field name and the file name are both "upfile". The content type comes
        // from the file path's extension and is left unset when the extension is not known.
        String mimeType = getMimeType(file.getPath());
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("upfile", "upfile", RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, file));
        AppController.getInstance().getApiInterface().uploadAvatar(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), fileToUpload)
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<UserDTO> call, @NonNull Response<UserDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The user is stored before the cache step. The user read back below
                            // is this response, so the cache entries cleared are those under the
                            // image URL the server returned.
                            SharedPreferencesHelper.putUser(response.body());
                            if (response.body() != null) {
                                if (response.body().getImage() != null) {
                                    UserDTO user = SharedPreferencesHelper.getUser();
                                    if (user != null) {
                                        if (!TextUtils.isEmpty(user.getImage())) {
                                            // The same URL is removed from three caches: the image
                                            // loader, Picasso and the chat view (when one exists).
                                            // Views that show the avatar then load it again.
                                            ImageLoader.getInstance(context).removeImageFromCache(user.getImage());
                                            Picasso.get().invalidate(user.getImage());
                                            InsideChatView chatView = AppController.getInsideChatView(context);
                                            if (chatView != null) {
                                                chatView.clearImageFromCache(user.getImage());
                                            }

                                        }

                                    }
                                    // Stores the same response a second time, after the caches are
                                    // cleared.
                                    SharedPreferencesHelper.putUser(response.body());
                                }
                            }

                            if (onImageUploadCallback != null) {
                                // The callback gets the returned user only on success. A failure
                                // shows the server error toast instead and never calls it.
                                onImageUploadCallback.uploaded(response.body());
                            }

                        } else {
                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                        try {
                            // The file is deleted in both onResponse and onFailure, so it is
                            // removed whatever the result.
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserDTO> call, @NonNull Throwable t) {
                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * On success the stored user's reminder list is replaced by the full list the server returns,
     * not merged with it. A 401 refreshes the token. Any other error with a body shows the server
     * error alert, and a transport failure does nothing.
     */
    public static void addProgramToReminder(Context context, TvProgramDTO programDTO) {
        Logger.log("addProgramToReminder ");

        AppController.getInstance().getApiInterface().addProgramToReminder(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), programDTO.getId()).enqueue(new Callback<List<ReminderDTO>>() {
            @Override
            public void onResponse(Call<List<ReminderDTO>> call, Response<List<ReminderDTO>> response) {

                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("addProgramToReminder response success " + response);
                    Toast.makeText(context, context.getString(R.string.successfully_added_reminder), Toast.LENGTH_SHORT).show();

                    UserDTO user = SharedPreferencesHelper.getUser();
                    // The server returns the complete reminder list, so replacing it keeps the
                    // stored copy equal to the server's.
                    user.setReminders(response.body());
                    SharedPreferencesHelper.putUser(user);
                } else {
                    try {
                        if (response != null && response.errorBody() != null) {
                            if (response.code() == 401) {
                                refreshTokenIfExist(context, "addReminder");
                            } else {
                                Helper.showAlert(context, context.getString(R.string.server_error),
                                        context.getString(R.string.server_error_try_again),
                                        context.getString(R.string.ok));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(" addProgramToReminder exception ", e);

                    }
                }
            }

            @Override
            public void onFailure(Call<List<ReminderDTO>> call, Throwable t) {
            }
        });
    }

    /**
     * On success the stored user's video list is replaced by the returned list. A 401 refreshes
     * the token. Other error bodies are decoded as CustomError, and their code picks the alert.
     */
    public static void scheduleProgramForRecording(Context context, TvProgramDTO programDTO) {
        Logger.log("scheduleProgramForRecording ");

        AppController.getInstance().getApiInterface().addProgramToRecordings(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), programDTO.getId()).enqueue(new Callback<List<UserVideoDTO>>() {
            @Override
            public void onResponse(Call<List<UserVideoDTO>> call, Response<List<UserVideoDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("scheduleProgramForRecording response success " + response.body());
                    Toast.makeText(context, context.getString(R.string.successfully_added_recording), Toast.LENGTH_SHORT).show();
                    // As with reminders, the returned list replaces the stored one completely.
                    UserDTO user = SharedPreferencesHelper.getUser();

                    user.setUserVideos(response.body());
                    SharedPreferencesHelper.putUser(user);

                } else {
                    Logger.log("scheduleProgramForRecording error response ");

                    try {
                        if (response != null && response.errorBody() != null) {
                            if (response.code() == 401) {
                                refreshTokenIfExist(context, "recordProgram");
                            } else {

                                try {

                                    // The error body is converted by the converter of the Retrofit
                                    // instance itself, with no annotations, so it is parsed like
                                    // any other response body.
                                    Converter<ResponseBody, CustomError> errorConverter = AppController
                                            .getInstance().getApiInterfaceRetrofit()
                                            .responseBodyConverter(CustomError.class,
                                                    new Annotation[0]);

                                    CustomError error = errorConverter
                                            .convert(response.errorBody());

                                    // Codes 606 and 620 each have their own alert, and any other
                                    // code shows the server error.
                                    if (error.getCode() == 606) {
                                        Helper.showAlert(context, context.getString(R.string.tv_program_not_found_title),
                                                context.getString(R.string.tv_program_not_found_text),
                                                context.getString(R.string.ok));
                                    } else if (error.getCode() == 620) {
                                        Helper.showAlert(context, context.getString(R.string.no_enough_recording_minutes_title),
                                                context.getString(R.string.no_enough_recording_minutes_text),
                                                context.getString(R.string.ok));
                                    } else {
                                        Helper.showAlert(context, context.getString(R.string.server_error),
                                                context.getString(R.string.server_error_try_again),
                                                context.getString(R.string.ok));
                                    }

                                } catch (Exception e) {
                                    // If the body cannot be converted, for example because it is
                                    // not in the expected format, the generic server error is
                                    // shown.
                                    Helper.showAlert(context, context.getString(R.string.server_error),
                                            context.getString(R.string.server_error_try_again),
                                            context.getString(R.string.ok));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(" scheduleProgramForRecording exception ", e);

                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserVideoDTO>> call, Throwable t) {
            }
        });
    }

    public static void getActiveCampaign(OnAdReceivedInterface onAdReceivedInterface, String dataType, String dataId, String pageName, String userId, Context context, int language, long playhead_second) {
        // On a set-top box no request is made, and the receiver gets null right away.
        if (Helper.checkIfSTB(context)) {
            onAdReceivedInterface.onAdReceivedInterface(null);
        } else {
            Logger.log("getActiveCampaign11 dataType = " + dataType + " dataId= " + dataId + " screen: " + pageName + "userId: " + userId);
            // Sends the content type and id, the page, the user, a fixed reseller id literal, the
            // current time in milliseconds, "android", the country code, the language and the
            // playhead second.
            AppController.getInstance().getApiInterface()
                    .getActiveCampaign(dataType,
                            dataId,
                            pageName,
                            userId,
                            "YOUR_RESELLER_ID",
                            new Date().getTime(),
                            "android",
                            Helper.getCountryCode(context),
                            language,
                            playhead_second)
                    .enqueue(new Callback<InsideAds>() {
                        @Override
                        public void onResponse(Call<InsideAds> call, Response<InsideAds> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                Logger.log("getActiveCampaign response success " + response.body());
                                // Only a successful reply with a body reaches the receiver with an
                                // ad.
                                onAdReceivedInterface.onAdReceivedInterface(response.body());

                            } else {
                                // On failure only SplashscreenActivity is told, with null. Any
                                // other receiver gets no call.
                                if (onAdReceivedInterface instanceof SplashscreenActivity) {
                                    onAdReceivedInterface.onAdReceivedInterface(null);
                                }
                                Logger.log("getActiveCampaign response error code " + response.code());

                            }
                        }

                        @Override
                        public void onFailure(Call<InsideAds> call, Throwable t) {
                            if (onAdReceivedInterface instanceof SplashscreenActivity) {
                                onAdReceivedInterface.onAdReceivedInterface(null);
                            }

                            Logger.log("getActiveCampaign error  " + t.getCause());
                        }
                    });
            Logger.log("getActiveCampaign12 ");
        }
    }

    /**
     * Fetches the notifications and stores them as unread. A non-empty list goes to the interface.
     * An empty list shows the no-message alert and does not call the interface. An unsuccessful
     * reply shows the alert and passes an empty list when an interface is given. A transport
     * failure does nothing.
     */
    public static void getUserNotifications(Context context, GetNotificationInterface getNotificationInterface) {
        Logger.log("getUserNotifications");

        AppController.getInstance().getApiInterface().getUserNotifications(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<List<NotificationDTO>>() {
            @Override
            public void onResponse(Call<List<NotificationDTO>> call, Response<List<NotificationDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("getUserNotifications response " + response);
                    if (getNotificationInterface != null) {
                        // An empty list shows the no-message alert instead of calling the
                        // interface. A null interface skips both.
                        if (response.body() != null && response.body().size() > 0) {
                            getNotificationInterface.getNotificationsResponse(response.body());
                            Logger.log("getUserNotifications response " + response.body().size());
                        } else {
                            Helper.showAlert(context, context.getString(R.string.no_message_found_title),
                                    context.getString(R.string.no_message_found_text),
                                    context.getString(R.string.ok));
                        }
                    }

                    // The unread list is stored whether or not an interface was given, and whether
                    // or not the list is empty.
                    SharedPreferencesHelper.setUnreadNotifications(response.body());

                } else {
                    if (getNotificationInterface != null) {
                        Helper.showAlert(context, context.getString(R.string.no_message_found_title),
                                context.getString(R.string.no_message_found_text),
                                context.getString(R.string.ok));
                        getNotificationInterface.getNotificationsResponse(new ArrayList<>());
                    }
                    // An unsuccessful reply stores an empty unread list, which replaces any
                    // earlier one.
                    SharedPreferencesHelper.setUnreadNotifications(new ArrayList<>());
                }
            }

            @Override
            public void onFailure(Call<List<NotificationDTO>> call, Throwable t) {
            }
        });
    }

    /**
     * Refreshes only when a token exists and more than 15 minutes, 900 000 ms, have passed since
     * the last refresh, and then returns true. For example, 20 minutes since the last refresh
     * starts a refresh, while 10 minutes logs out, opens the splash screen in a new cleared task
     * and returns false.
     */
    public static boolean refreshTokenIfExist(Context context, String source) {

        if (SharedPreferencesHelper.getToken() != null && System.currentTimeMillis() - SharedPreferencesHelper.getRefreshTokenTime() > 15 * 60 * 1000) {

            refreshToken(context, source);
            // The time is written right after the refresh thread starts, before the refresh
            // finishes. A second 401 within the next 15 minutes therefore takes the logout branch.
            SharedPreferencesHelper.setRefreshTokenTime();
            return true;

        } else {
            try {
                // A failing logout is only printed, so the splash screen still opens.
                SharedPreferencesHelper.logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context, SplashscreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return false;

        }
    }

    /**
     * The refresh runs on a new thread, away from the caller's thread. The source string is passed
     * through to the token's refresh.
     */
    private static void refreshToken(final Context context, String source) {
        Logger.log("refresh refreshToken CALLED ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token is read again on the new thread. If it is gone by then, the splash
                // screen opens in a new cleared task instead.
                if (SharedPreferencesHelper.getToken() != null) {
                    SharedPreferencesHelper.getToken().refresh(context, source);
                } else {
                    Intent intent = new Intent(context, SplashscreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        }).start();

    }

    /**
     * On success an alert is shown whose button dismisses it and opens the main layout. For the
     * data type "package_plan" the services are refreshed, and for anything else the user is
     * refreshed. Both refreshes skip the request while the stored copy has not expired. A 401
     * refreshes the token.
     */
    public static void buyFreePlan(Context context, String id, String dataType) {
        Logger.log("buyFreePlan ");

        AppController.getInstance().getApiInterface().buyFreePlan(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), id).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AlertDialog dialog = Helper.showAlert(context, context.getString(R.string.successfully_activated_free_title),
                            context.getString(R.string.successfully_activated_free_text),
                            context.getString(R.string.ok));

                    // The listener is set on the alert's positive button, so the click closes the
                    // dialog itself and then starts MainLayoutActivity.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, MainLayoutActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    // Only the exact string "package_plan" refreshes the services. Every other
                    // value refreshes the user.
                    if (dataType.equals("package_plan")) {
                        getOnlyUserServices(context);
                    } else {
                        getOnlyUser(context, true);
                    }

                } else {
                    try {
                        Logger.log("registerUser error response ");

                        if (response != null && response.errorBody() != null) {
                            if (response.code() == 401) {
                                refreshTokenIfExist(context, "buyFreePlan");
                            }

                        }
                    } catch (Exception e) {
                        Logger.logError(" registerUser exception ", e);

                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }

    /**
     * Reports one ad impression with a fixed token literal, the auth token, the ad id and the
     * stored user id. The result is only logged.
     */
    public static void putInsideAdImpression(String inside_ad_id) {
        Logger.log("putInsideAdImpression insideAdId " + inside_ad_id);
        Logger.log("putInsideAdImpression  SharedPreferencesHelper.getUserId() " + SharedPreferencesHelper.getUserId());

        AppController.getInstance().getApiInterface()
                .putInsideAdImpression("YOUR_API_TOKEN", SharedPreferencesHelper.getXAuthToken(), inside_ad_id, SharedPreferencesHelper.getUserId())
                .enqueue(new Callback<InsideAds>() {
                    @Override
                    public void onResponse(Call<InsideAds> call, Response<InsideAds> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("putInsideAdImpression response " + response.body());
                        } else {
                            Logger.log("putInsideAdImpression response else1 " + response);

                        }
                    }

                    @Override
                    public void onFailure(Call<InsideAds> call, Throwable t) {
                        Logger.logError("getInsideAdById response ", t);
                    }
                });
    }

    /**
     * Ends the analytics session first, then tells the server that playback stopped on this
     * device, identified by its stored kind and MAC address. The reply is not used, and a
     * transport failure is ignored.
     */
    public static void sendStreamEndRequest() {
        GoogleAnalyticsSingleton.getInstance().endSessionAnalytics();
        Logger.log("sendStreamEndRequest start ");

        AppController.getInstance().getApiInterface()
                .sendStopActivePlayer(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        SharedPreferencesHelper.getDevice().getKind(),
                        SharedPreferencesHelper.getDevice().getMacAddress())
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        Logger.log("sendStreamEndRequest response ");
                        if (response != null) {
                            // The error body is read but not used, so a failed stop request
                            // changes nothing locally.
                            response.errorBody();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                    }
                });
    }
}
