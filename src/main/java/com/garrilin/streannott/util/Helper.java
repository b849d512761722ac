package com.garrilin.streannott.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.interfaces.IsAcceptedCallback;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.CashoutRequest;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.squareup.picasso.Picasso;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers shared by the screens: locale, dialogs, the action bar, web views, forms, device
 * and app information.
 */
public class Helper {

    //region locale

    /**
     * Applies the language (an ISO code in any case) to the context's resources. An empty language
     * keeps the device's.
     *
     * @return the context to use: a configuration context above API 25, otherwise the given one
     */
    public static Context changeLocale(Context context, String language) {
        if (language == null || language.trim().isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return context.createConfigurationContext(configuration);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    //endregion

    //region dialogs

    /**
     * Shows a message with one button that closes it.
     */
    public static AlertDialog showAlert(Context context, String title, String message, String button) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /**
     * Shows a yes/no question. The caller puts its action on the positive button; no closes.
     */
    public static AlertDialog showAreYouSureDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.yes), null)
                .setNegativeButton(context.getString(R.string.no), null)
                .show();
    }

    /**
     * The inside chat terms. The link opens the reseller's terms of use (told to the callback as a
     * click); the answer is stored and handed to the callback.
     */
    public static AlertDialog showInsideChatTermsDialog(Activity activity, IsAcceptedCallback callback) {
        String link = activity.getString(R.string.terms_and_cond);
        SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.inside_chat_terms) + " " + link);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
                if (reseller != null && reseller.getTermsOfUseURL() != null) {
                    callback.onClick();
                    activity.startActivity(WebViewActivity.createIntent(activity, reseller.getTermsOfUseURL()));
                }
            }
        }, text.length() - link.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.terms_and_conditions))
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), (d, which) -> {
                    SharedPreferencesHelper.putInsideChatTermsOfUseAccepted(true);
                    callback.isAccepted(true);
                })
                .setNegativeButton(activity.getString(R.string.no), (d, which) -> {
                    SharedPreferencesHelper.putInsideChatTermsOfUseAccepted(false);
                    callback.isAccepted(false);
                })
                .show();
        ((android.widget.TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        return dialog;
    }

    /**
     * Tells the user the content is not in their services and offers the shop. With
     * showVoucherMessage the text also mentions that a voucher code unlocks it.
     */
    public static void showAlertNoAccess(final Context context, String title, boolean showVoucherMessage) {
        String message = context.getString(showVoucherMessage ? R.string.no_access_voucher_text : R.string.no_access_text);
        AlertDialog dialog = showAreYouSureDialog(context, title, message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(context.getString(R.string.shop));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            Intent intent = new Intent(context, ShopActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            dialog.dismiss();
        });
    }

    /**
     * A dialog with one text field (R.id.alert_email_edittext) for an access code.
     */
    public static AlertDialog showAlertEnterCode(Context context, String title, String message) {
        return showTextInputDialog(context, title, message, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * A dialog with one text field (R.id.alert_email_edittext) for e-mail addresses.
     */
    public static AlertDialog showAlertForEnterEmail(Context context, String title, String message) {
        return showTextInputDialog(context, title, message,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * A dialog with one text field (R.id.alert_email_edittext) for free text.
     */
    public static AlertDialog showAlertForEnterText(Context context, String title, String message) {
        return showTextInputDialog(context, title, message,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    private static AlertDialog showTextInputDialog(Context context, String title, String message, int inputType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_enter_text, null, false);
        EditText editText = view.findViewById(R.id.alert_email_edittext);
        editText.setInputType(inputType);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(context.getString(R.string.ok), null)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Date picker dialog (R.id.register_birth_date_picker); callers read the date when it closes.
     */
    public static AlertDialog showDateOfBirthDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_of_birth, null, false);
        DatePicker picker = view.findViewById(R.id.register_birth_date_picker);
        picker.setMaxDate(System.currentTimeMillis());
        return new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    /**
     * @return the picked day at midnight, device time zone, in ms
     */
    public static long getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    /**
     * Old, new and repeated new password fields; the caller validates on the positive button.
     */
    public static AlertDialog showChangePasswordDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null, false);
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.change_password))
                .setView(view)
                .setPositiveButton(context.getString(R.string.ok), null)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    /**
     * Card payment form (total, cardholder, number, CVC, expiry date); the caller pays on the
     * positive button.
     */
    public static AlertDialog showCreditCardhDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_credit_card, null, false);
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.payment))
                .setView(view)
                .setPositiveButton(activity.getString(R.string.buy), null)
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }

    /** The referral id that an event's link (the app's scheme, events/{referral id}) names; null for any other link. */
    public static String eventReferral(Context context, Uri link) {
        return link != null && link.toString().startsWith(context.getString(R.string.app_url_scheme) + "events/") ? link.getLastPathSegment() : null;
    }

    /**
     * Asks whether to pay out the user's selfie-ads balance and, if so, sends a cash-out request for
     * the whole balance. Once sent, the stored balance and the screen's Balance button show what remains.
     */
    public static void showAlertForCashOut(final Activity activity) {
        final UserDTO user = SharedPreferencesHelper.getUser();
        final double balance = user != null ? user.getBalance() : 0;
        if (balance <= 0) {
            showAlert(activity, activity.getString(R.string.cash_out), activity.getString(R.string.no_balance_for_cash_out),
                    activity.getString(R.string.ok));
            return;
        }
        final AlertDialog dialog = showAreYouSureDialog(activity, activity.getString(R.string.cash_out),
                activity.getString(R.string.cash_out_text, String.format(Locale.US, "%.2f", balance / 100.0)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            CashoutRequest request = new CashoutRequest();
            request.setAmount(balance);
            AppController.getInstance().getApiInterface().postCreateCashoutRequest(SharedPreferencesHelper.getFullAccessToken(),
                    SharedPreferencesHelper.getXAuthToken(), request).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        user.setBalance(user.getBalance() - balance);
                        SharedPreferencesHelper.putUser(user);
                        ((android.widget.TextView) activity.findViewById(R.id.selfie_ads_balance_button))
                                .setText(activity.getString(R.string.balance) + " ($" + user.getBalance() / 100.0 + ")");
                        showAlert(activity, activity.getString(R.string.cash_out), activity.getString(R.string.request_sent),
                                activity.getString(R.string.ok));
                    } else {
                        showAlert(activity, activity.getString(R.string.server_error), activity.getString(R.string.server_error_try_again),
                                activity.getString(R.string.ok));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    Logger.logError("postCreateCashoutRequest ", t);
                    if (!activity.isFinishing()) {
                        showAlert(activity, activity.getString(R.string.server_error), activity.getString(R.string.server_error_try_again),
                                activity.getString(R.string.ok));
                    }
                }
            });
        });
    }

    //endregion

    //region action bar and notifications

    /**
     * The action bar's logo.
     *
     * @param openHomeOnClick  a tap on the logo opens the main layout
     * @param fromFullReseller take the logo from the full reseller (known after login) rather than
     *                         the basic one
     */
    public static View createActionBarCustomView(final Activity activity, boolean openHomeOnClick, boolean fromFullReseller) {
        String logo = null;
        ResellerDTO fullReseller = fromFullReseller ? SharedPreferencesHelper.getFullReseller() : null;
        if (fullReseller != null) {
            logo = fullReseller.getLogo();
        } else {
            BasicResellerDTO basicReseller = SharedPreferencesHelper.getResellerBasic();
            if (basicReseller != null) {
                logo = basicReseller.getLogo();
            }
        }

        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dpToPx(activity, 6);
        wrapper.setPadding(0, padding, 0, padding);

        ImageView logoView = new ImageView(activity);
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.FIT_START);
        logoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (logo != null && !logo.trim().isEmpty()) {
            Picasso.get().load(logo).into(logoView);
        }
        wrapper.addView(logoView);

        if (openHomeOnClick) {
            wrapper.setOnClickListener(v -> {
                if (!(activity instanceof MainLayoutActivity)) {
                    Intent intent = new Intent(activity, MainLayoutActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
        }
        return wrapper;
    }

    /**
     * Puts a badge with the unread notification count on the item's icon, or takes it off when
     * nothing is unread.
     */
    public static void checkNotificationIcon(Context context, MenuItem item) {
        if (item == null) {
            return;
        }
        Drawable icon = item.getIcon();
        if (icon instanceof BadgeDrawable) {
            icon = ((BadgeDrawable) icon).icon;
        }
        int unread = SharedPreferencesHelper.getUnreadNotifications();
        if (icon == null || unread <= 0) {
            item.setIcon(icon);
        } else {
            item.setIcon(new BadgeDrawable(context, icon, unread));
        }
    }

    /**
     * An icon with a red count circle in its top right corner.
     */
    private static class BadgeDrawable extends Drawable {
        private final Drawable icon;
        private final String text;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BadgeDrawable(Context context, Drawable icon, int count) {
            this.icon = icon;
            this.text = count > 99 ? "99+" : String.valueOf(count);
            circlePaint.setColor(Color.RED);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(dpToPx(context, 9));
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            icon.setBounds(bounds);
        }

        @Override
        public int getIntrinsicWidth() {
            return icon.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return icon.getIntrinsicHeight();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            icon.draw(canvas);
            Rect bounds = getBounds();
            float radius = Math.max(bounds.width(), bounds.height()) / 4f;
            float cx = bounds.right - radius;
            float cy = bounds.top + radius;
            canvas.drawCircle(cx, cy, radius, circlePaint);
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            icon.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            icon.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Sets the unread count on the launcher icon, for launchers that take the badge broadcast.
     */
    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName component = launchIntent.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * Creates the "default" notification channel the app posts to (Android 8 and later).
     */
    public static void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel("default", context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Loads the stored user's avatar into the image cache, so screens showing it have it at once.
     */
    public static void setProfileImage(Activity activity) {
        UserDTO user = SharedPreferencesHelper.getUser();
        if (user != null && user.getImage() != null && !user.getImage().trim().isEmpty()) {
            Picasso.get().load(user.getImage()).fetch();
        }
    }

    /**
     * Debug builds ask the server for the tab layout items meant for developers too.
     */
    public static void checkDebugMode(Activity activity) {
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SharedPreferencesHelper.putDebugMode(debuggable);
    }

    //endregion

    //region web views

    /**
     * Sets the ad web view up for playing media pages and sizes it to widthRatio of the screen width,
     * 16:9.
     */
    public static WebView prepareWebView(WebView webView, Activity activity, float widthRatio) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient());

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * widthRatio);
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = width * 9 / 16;
            webView.setLayoutParams(params);
        }
        return webView;
    }

    /**
     * @return the inside-ad player page for the ad, or null without an ad
     */
    public static String prepareWebViewAdURL(Context context, InsideAds ad) {
        if (ad == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(UrlHandler.getInsideAdUrl()).buildUpon();
        appendParameter(builder, "id", ad.getId());
        appendParameter(builder, "type", ad.getType());
        appendParameter(builder, "url", ad.getUrl());
        appendParameter(builder, "preloadImage", ad.getPreloadImage());
        appendParameter(builder, "clickActionURL", ad.getClickActionURL());
        appendParameter(builder, "durationInSeconds", String.valueOf(ad.getDurationInSeconds()));
        appendParameter(builder, "showCloseButtonAfterSeconds", String.valueOf(ad.getShowCloseButtonAfterSeconds()));
        appendParameter(builder, "userId", SharedPreferencesHelper.getUserId());
        appendParameter(builder, "deviceKind", getDeviceKind(context));
        appendParameter(builder, "language", SharedPreferencesHelper.getSelectedLanguage());
        return builder.build().toString();
    }

    private static void appendParameter(Uri.Builder builder, String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }

    /**
     * Sets the web view up for an affiliate banner: scripts on, and a tapped link opens in the
     * browser rather than in the banner.
     */
    public static void setupAmazonWebView(final Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Logger.logError("setupAmazonWebView ", e);
                }
                return true;
            }
        });
    }

    /**
     * Turns the terms HTML into text whose links open in the given web view (which is then shown)
     * instead of leaving the app.
     */
    public static CharSequence setTermsTextWithLinks(String html, final WebView webView) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (final URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(urlSpan.getURL());
                }
            }, start, end, flags == 0 ? Spannable.SPAN_EXCLUSIVE_EXCLUSIVE : flags);
        }
        return builder;
    }

    //endregion

    //region forms

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Collects the poll answers keyed by poll id (each view's tag). A spinner counts as answered when
     * an entry after its first one (the question itself) is selected; a text field when it is not
     * blank.
     *
     * @return the answers, or null (after telling the user) when a required poll is unanswered
     */
    public static Map<String, String> getUserAnswers(Activity activity, List<Spinner> spinners, List<EditText> editTexts,
                                                     List<String> requiredIds) {
        Map<String, String> answers = new HashMap<>();
        if (spinners != null) {
            for (Spinner spinner : spinners) {
                if (spinner.getSelectedItemPosition() > 0 && spinner.getSelectedItem() != null) {
                    answers.put(String.valueOf(spinner.getTag()), spinner.getSelectedItem().toString());
                }
            }
        }
        if (editTexts != null) {
            for (EditText editText : editTexts) {
                String text = editText.getText().toString().trim();
                if (!text.isEmpty()) {
                    answers.put(String.valueOf(editText.getTag()), text);
                }
            }
        }
        if (requiredIds != null) {
            for (String id : requiredIds) {
                if (!answers.containsKey(id)) {
                    showAlert(activity, activity.getString(R.string.invalid_value), activity.getString(R.string.required_field),
                            activity.getString(R.string.ok));
                    return null;
                }
            }
        }
        return answers;
    }

    /**
     * @return the number, or 0 when the text is not a whole number
     */
    public static int toNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Prices come in cents; this gives the amount in the currency's units with two decimals.
     */
    public static String convertPrice(String currency, Long price) {
        if (price == null) {
            return String.format(Locale.US, "%.2f", 0.0);
        }
        return String.format(Locale.US, "%.2f", price / 100.0);
    }

    /**
     * Countdown text, e.g. "2d 03:04:05" or "03:04:05"; a negative time shows as zero.
     */
    public static String transformTime(Context context, long millis) {
        long seconds = Math.max(0, millis / 1000);
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (days > 0) {
            return String.format(Locale.US, "%dd %02d:%02d:%02d", days, hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * @return the string resource "canceling_reason_&lt;reason&gt;" when the app has one, else the reason
     */
    public static String getCancelingReasonMessage(Context context, String reason) {
        String name = "canceling_reason_" + reason.toLowerCase(Locale.ROOT);
        if (isResource(context, name, "string")) {
            return context.getString(getResourceId(context, name, "string"));
        }
        return reason;
    }

    //endregion

    //region content

    /**
     * The user's subscribed channels and radios as layout items.
     */
    public static List<FeaturedContentDTO> getSubscribed() {
        List<FeaturedContentDTO> subscribed = new ArrayList<>();
        UserServicesDTO services = SharedPreferencesHelper.getUserServicesDTO();
        if (services == null) {
            return subscribed;
        }
        if (services.getChannels() != null) {
            for (ChannelDTO channel : services.getChannels()) {
                subscribed.add(new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2));
            }
        }
        if (services.getRadios() != null) {
            for (RadioDTO radio : services.getRadios()) {
                if (radio.getRadioInfos() != null && !radio.getRadioInfos().isEmpty()) {
                    subscribed.add(new FeaturedContentDTO(radio, radio.getImageLightBg(), 2));
                }
            }
        }
        return subscribed;
    }

    /**
     * @return a new list without the entries that cannot be shown (null, or without a type)
     */
    public static List<FeaturedContentDTO> filterData(List<FeaturedContentDTO> data) {
        if (data == null) {
            return Collections.emptyList();
        }
        List<FeaturedContentDTO> filtered = new ArrayList<>();
        for (FeaturedContentDTO item : data) {
            if (item != null && item.getType() != null) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    //endregion

    //region layout

    /**
     * Grid columns: 2 (phone) or 3 (tablet, set-top box) in portrait; 3 (phone), 5 (tablet) or 6
     * (set-top box) in landscape.
     */
    public static int calculateColumnsLayoutGrid(Context context) {
        String kind = getDeviceKind(context);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (kind) {
                case "phone":
                    return 3;
                case "tablet":
                    return 5;
                default:
                    return 6;
            }
        }
        return "phone".equals(kind) ? 2 : 3;
    }

    /**
     * List columns: 1 on a phone in portrait, otherwise 2.
     */
    public static int calculateColumnsLayoutList(Context context) {
        boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        return portrait && "phone".equals(getDeviceKind(context)) ? 1 : 2;
    }

    /**
     * Selfie video columns: 1 (phone) or 2 in portrait, 2 (phone) or 3 in landscape.
     */
    public static int calculateColumnsLayoutSelfieAds(Context context) {
        boolean phone = "phone".equals(getDeviceKind(context));
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return phone ? 2 : 3;
        }
        return phone ? 1 : 2;
    }

    private static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //endregion

    //region device and app

    /**
     * A set-top box (or TV): the system runs in television mode or offers the leanback UI.
     */
    public static boolean checkIfSTB(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * @return "stb", "tablet" (smallest width 600dp and up) or "phone"
     */
    public static String getDeviceKind(Context context) {
        if (checkIfSTB(context)) {
            return "stb";
        }
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            return "tablet";
        }
        return "phone";
    }

    /**
     * @return the Wi-Fi MAC address (e.g. "02:00:00:44:55:66") when the system exposes it, else the
     * Android id
     */
    public static String getMacAdress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02X", b));
                }
                String address = builder.toString();
                if (!"02:00:00:00:00:00".equals(address)) {
                    return address;
                }
                break;
            }
        } catch (Exception e) {
            Logger.logError("getMacAdress ", e);
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the user's country as an ISO code (SIM, then network, then locale); "" when unknown
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String country = telephonyManager.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephonyManager.getNetworkCountryIso();
            }
            if (country != null && !country.isEmpty()) {
                return country;
            }
        }
        String country = Locale.getDefault().getCountry();
        return country != null ? country : "";
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the version name, e.g. "3.5.16", or "" when unknown
     */
    public static String getApplicationVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "";
    }

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return the version code, or 0 when unknown
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isResource(Context context, String name, String type) {
        return getResourceId(context, name, type) != 0;
    }

    /**
     * @return the id of the app resource with this name and type ("color", "string", ...), 0 if none
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    //endregion
}
