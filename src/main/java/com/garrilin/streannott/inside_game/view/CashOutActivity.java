/*
 * Lets the user withdraw the in-game balance, shown in dollars from the stored user's value
 * divided by 100, next to an editable PayPal email. On submit the form is validated. If the email
 * differs from the stored one, it is sent to the server first, and then the cash-out request is
 * made. Both calls run on the IO scheduler and report back on the main thread, while a blurred
 * snapshot of the screen covers it as a progress overlay. Success zeroes the locally stored
 * balance and closes the screen; the overridden game callbacks do nothing.
 */
package com.garrilin.streannott.inside_game.view;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.model.user.PayPalAccount;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.BlurBuilder;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CashOutActivity extends InsideGameBaseActivity implements View.OnClickListener {

    private EditText mAmountEt;
    private EditText mEmail;
    private ViewGroup mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out);
        init();
    }

    private void init() {
        mAmountEt = (EditText) findViewById(R.id.cash_out_amount);
        mEmail = (EditText) findViewById(R.id.cash_out_email);
        mProgress = (ViewGroup) findViewById(R.id.cash_out_progress);

        findViewById(R.id.cash_out_cancel).setOnClickListener(this);
        findViewById(R.id.cash_out_close).setOnClickListener(this);

        UserDTO user = getStoredUser();
        prepareScreen(user);
    }

    @SuppressLint("DefaultLocale")
    private void prepareScreen(UserDTO user) {
        // The user is saved first, so submit and cashOut later read this same user back from
        // preferences when comparing the email and clearing the balance.
        SharedPreferencesHelper.putUser(user);
        String amount = "$0.00";
        // The submit button gets its click listener only for a positive balance. For example, a
        // stored 1234 is shown as "$12.34"; String.format uses the default locale, so the decimal
        // separator follows the device.
        if (user.getBalanceInsideGame() > 0.0) {
            amount = "$" + String.format("%.2f", user.getBalanceInsideGame() / 100.0);

            findViewById(R.id.cash_out_submit).setOnClickListener(this);
        }
        mAmountEt.setText(amount);
        if (!TextUtils.isEmpty(user.getPaypalEmail()))
            mEmail.setText(user.getPaypalEmail());
    }

    /**
     * The snapshot is blurred before the overlay is made visible, so it captures the form rather
     * than the overlay.
     */
    private void showProgress() {
        Bitmap snapshotBitmap = BlurBuilder.blur(findViewById(android.R.id.content), getWindowManager());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), snapshotBitmap);
        mProgress.setBackground(bitmapDrawable);

        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Cancel and close both just finish the screen; submit goes ahead only when validForm passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_out_cancel:
            case R.id.cash_out_close:
                finish();
                break;
            case R.id.cash_out_submit:
                if (validForm()) {
                    submit();
                }
                break;
        }
    }

    /**
     * The overlay is hidden whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideProgress();
    }

    /**
     * The cash-out is chained after the email update and runs only if that update completes. An
     * update failure hides the overlay and shows a server error without attempting the cash-out.
     */
    private void submit() {
        showProgress();
        // if email is different, update it
        if (mEmail.getText().toString().equals(SharedPreferencesHelper.getUser().getPaypalEmail())) {
            cashOut();
        } else {
            PayPalAccount payPalAccount = new PayPalAccount(mEmail.getText().toString());
            // Both requests send the full access token and the XAuth token, both read from
            // SharedPreferencesHelper.
            AppController.getInstance().getApiInterface().postUpdatePaypal(SharedPreferencesHelper.getFullAccessToken(),
                            SharedPreferencesHelper.getXAuthToken(),
                            payPalAccount)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            cashOut();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgress();
                            Toast.makeText(CashOutActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * The cash-out request carries only the two tokens, no amount or email.
     */
    private void cashOut() {
        AppController.getInstance().getApiInterface().makeInsideGameCashOut(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The stored balance is set to 0 locally, so screens reading the saved user
                    // show no balance, and then the screen confirms with a toast and closes.
                    @Override
                    public void onComplete() {
                        hideProgress();
                        UserDTO user = SharedPreferencesHelper.getUser();
                        user.setBalanceInsideGame(0.0);
                        SharedPreferencesHelper.putUser(user);
                        Toast.makeText(CashOutActivity.this, getString(R.string.request_sent), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    // On failure the overlay is removed and the screen stays open, so the user can
                    // submit again.
                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        Toast.makeText(CashOutActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Emptiness is checked first, so an empty field gets the required-field message rather than
     * the invalid-email one; the amount field is never validated.
     */
    private boolean validForm() {
        if (TextUtils.isEmpty(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.required_field));
            return false;
        }
        if (!Helper.isValidEmail(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.is_not_valid_email));
            return false;
        }
        return true;
    }

    /**
     * The game-event callbacks required by the base activity are all left empty on this screen.
     */
    @Override
    public void onServiceBinded(Service insideGameService) {

    }

    @Override
    public void onGameAvailable(Game game) {

    }

    @Override
    public void gameInProgress() {

    }

    @Override
    public void setBackgroundImage(String imgUrl) {

    }

    @Override
    public void prepareVideo(Event event) {

    }

    @Override
    public void prepareAudio(Event event) {

    }

    @Override
    public void playVideo(Event event) {

    }

    @Override
    public void playAudio(Event event) {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void stopAudio() {

    }

    @Override
    public void gameNotAvailable() {

    }

    @Override
    public void gameStats(GameStats stats) {

    }

    @Override
    public void showQuestion(Event event) {

    }

    @Override
    public void questionsCount(int count) {

    }

    @Override
    public void hideQuestion() {

    }

    @Override
    public void onGameCompleted() {

    }

    @Override
    public void answerResult(Answer selectedAnswer) {

    }

    @Override
    public void answerTimeout() {

    }

    @Override
    public void gamePrize(double amount) {

    }
}
