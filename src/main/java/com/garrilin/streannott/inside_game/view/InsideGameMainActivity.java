/*
 * Lobby screen of the in-game feature, showing the stored user's balance, greeting and avatar, and
 * a countdown to the next game taken from the bound GameService. Service callbacks for game
 * availability, progress and prize update the status line. The countdown opens
 * InsideGamePlayActivity twenty seconds before the game's start time. A sync button asks the
 * service for server time and spins until one of the availability callbacks answers. onResume and
 * onPause start and stop the service's player and the countdown, and onDestroy stops the service.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.insidechat.util.BaseUtils;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.inside_game.GameService;
import com.garrilin.streannott.inside_game.LeaderboardType;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

public class InsideGameMainActivity extends InsideGameBaseActivity implements View.OnClickListener {

    private static final String TAG = "InsideGameMainActivity";
    /**
     * Filled from getStoredUser in onResume; the base class keeps its own private copy.
     */
    private UserDTO mUser;
    private CountDownTimer mCountDownTimer;
    /**
     * Prize text inserted into every countdown tick. It is empty until gamePrize arrives, and a
     * prize received later appears on the next tick.
     */
    private String mPrize = "";
    /**
     * Set while GetMoreLivesFragment is shown, so that back removes the fragment instead of
     * leaving the screen.
     */
    private GetMoreLivesFragment mCurrentFragment = null;
    private ImageView mSyncBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_game_main);
        mSyncBtn = findViewById(R.id.ig_sync);
        init();
    }

    private void init() {
        findViewById(R.id.ig_leaderboard).setOnClickListener(this);
        findViewById(R.id.ig_get_more_lives).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ig_balance_wrapper).setOnClickListener(this);
        mSyncBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCountdownTimer();
        if (mGameService != null) {
            mGameService.stopPlayer();
        }
    }

    @Override
    protected void onResume() {

        // Before the first bind mGameService is null, so the player and the countdown start later
        // through onServiceBinded.
        if (mGameService != null) {
            mGameService.startPlayer();
        }
        // getStoredUser may finish this activity and return null, so the user views are filled only for
        // a non-null user.
        mUser = getStoredUser();
        if (mUser != null) {
            setBalance();
            setHelloMessage();
            setUserImage();
        }
        startCountdown();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdownTimer();
        // stopService ends the started state begun in startGameService. Since onStop has already
        // unbound this activity, the service stops once no other client is still bound.
        Intent intent = new Intent(this, GameService.class);
        stopService(intent);
    }

    private void startCountdown() {
        if (mGameService != null) {
            // getCurrentGame may return null, which setGame turns into an empty status line.
            setGame(mGameService.getCurrentGame());
        }

    }

    private void setUserImage() {
        CircleImageView imageView = findViewById(R.id.ig_user_iv);
        // A text drawable built from the username is set first, before ImageLoader is asked to
        // load the user's image into the same view.
        Drawable drawable = BaseUtils.createTextDrawable(mUser.getUsername());
        imageView.setImageDrawable(drawable);
        ImageLoader.getInstance(this).setImage(imageView, mUser.getImage());
    }

    private void setHelloMessage() {
        TextView hiName = findViewById(R.id.ig_hi_name_tv);
        hiName.setText(getString(R.string.hi_user, mUser.getFirstname()));
    }

    private void setBalance() {
        TextView balance = findViewById(R.id.ig_balance_tv);
        // Divides the stored amount by 100 and keeps two decimals, so 12345 shows as $123.45. The
        // decimal mark follows the default locale.
        String formatedBalance = "$" + String.format("%.2f", (mUser.getBalanceInsideGame() / 100d));
        balance.setText(formatedBalance);
    }

    private void setGame(Game game) {
        if (game == null) {
            resetGame();
            return;
        }
        long currentTime = SystemClock.uptimeMillis();
        // getStartDate is compared with SystemClock.uptimeMillis, which counts time since boot, so
        // the start date must be on that clock for the difference to mean time left.
        long diffTime = game.getStartDate() - currentTime;
        // The timer runs until 20 seconds before start. With diffTime 95000 it counts 75000 ms,
        // ticking once a second, and then onFinish opens the play screen. Any diffTime of 20000 or
        // less, including a start already past, shows the in-progress text instead.
        if (diffTime > 20000) {
            // Cancels any earlier timer so that only one countdown updates the status line.
            stopCountdownTimer();
            mCountDownTimer = new CountDownTimer(diffTime - 20000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String timeString = Helper.transformTime(InsideGameMainActivity.this, millisUntilFinished);
                    String gameTimeText = getString(R.string.next_game_str, timeString, mPrize);
                    setGameStatusText(gameTimeText);

                }

                @Override
                public void onFinish() {
                    startGame();
                }
            };
            mCountDownTimer.start();
        } else {
            setGameInProgress();
        }

    }

    private void setPrize(double prize) {
        // Same division by 100 as the balance: a prize of 500 becomes 5.00 inside the today_prize
        // text.
        String formatedPrize = String.format("%.2f", (prize / 100d));
        mPrize = getString(R.string.today_prize, formatedPrize);
    }

    private void stopCountdownTimer() {
        if (mCountDownTimer != null) {
            // Nulled after cancel, so repeated calls from onPause and onDestroy do nothing.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void startGame() {
        Intent intent = new Intent(this, InsideGamePlayActivity.class);
        startActivity(intent);
    }

    private void resetGame() {
        setGameStatusText("");
    }

    private void setGameNotAvailable() {
        setGameStatusText(getString(R.string.game_not_available));
    }

    private void setGameInProgress() {
        setGameStatusText(getString(R.string.game_in_progress));
    }

    private void setGameStatusText(String text) {
        TextView gameStatusText = findViewById(R.id.ig_next_game_tv);
        gameStatusText.setText(text);
    }

    /**
     * Playback, question and answer callbacks have empty bodies here. This screen reacts only to
     * schedule, prize and availability events.
     */
    @Override
    public void gameStats(GameStats gameStats) {

    }

    @Override
    public void prepareVideo(Event event) {

    }


    @Override
    public void playVideo(Event event) {


    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void prepareAudio(Event event) {

    }

    @Override
    public void playAudio(Event event) {

    }

    @Override
    public void stopAudio() {

    }

    @Override
    public void showQuestion(Event event) {

    }

    @Override
    public void hideQuestion() {

    }

    @Override
    public void onGameAvailable(Game game) {
        // Ends a pending sync. The button stays disabled and spinning from onClick until this
        // callback, gameInProgress or gameNotAvailable re-enables it.
        if (!mSyncBtn.isEnabled()) {
            mSyncBtn.setEnabled(true);
            mSyncBtn.clearAnimation();
        }
        setGame(game);
    }

    @Override
    public void onGameCompleted() {
        Log.i(TAG, "onGameCompleted: ");
        resetGame();
    }

    @Override
    public void answerResult(Answer answer) {

    }

    @Override
    public void answerTimeout() {

    }

    @Override
    public void gameInProgress() {
        if (!mSyncBtn.isEnabled()) {
            mSyncBtn.setEnabled(true);
            mSyncBtn.clearAnimation();
        }
        setGameInProgress();
    }

    @Override
    public void gamePrize(double prize) {
        setPrize(prize);
    }

    @Override
    public void gameNotAvailable() {
        if (!mSyncBtn.isEnabled()) {
            mSyncBtn.setEnabled(true);
            mSyncBtn.clearAnimation();
        }
        setGameNotAvailable();
        addBackgroundImage(null);
    }

    @Override
    public void setBackgroundImage(String imageUrl) {
        addBackgroundImage(imageUrl);

    }

    @Override
    public void questionsCount(int questionsCount) {

    }

    private void addBackgroundImage(String imageUrl) {
    }


    @Override
    public void onServiceBinded(Service service) {
        startCountdown();
        // Asks the service for server time right after binding, just as the sync button does.
        mGameService.getServerTime();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ig_leaderboard: {
                startActivity(LeaderBoardActivity.getIntent(v.getContext(), LeaderboardType.ALL_TIME));
            }
            break;
            case R.id.ig_get_more_lives: {
                showGetMoreLivesFragment();
            }
            break;
            case R.id.btn_back: {
                onBackPressed();
            }
            break;
            case R.id.ig_balance_wrapper: {
                startActivity(new Intent(this, CashOutActivity.class));
            }
            break;
            case R.id.ig_sync: {
                // The disabled state stops a second tap from starting another request while one is
                // pending.
                if (mSyncBtn.isEnabled()) {
                    mSyncBtn.setEnabled(false);
                    if (mGameService != null) {
                        mGameService.getServerTime();
                        animateSyncBtn();
                    }
                }
            }
        }
    }

    private void showGetMoreLivesFragment() {

        GetMoreLivesFragment getMoreLivesFragment = new GetMoreLivesFragment();

        // replace puts the fragment into ig_main_container and drops any fragment already there.
        // No back-stack entry is added, so onBackPressed removes the fragment by hand.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.ig_main_container, getMoreLivesFragment, GetMoreLivesFragment.class.getSimpleName())
                .commit();
        mCurrentFragment = getMoreLivesFragment;
    }

    private void animateSyncBtn() {
        // Rotates the button around its own centre, one full turn every 150 ms, repeating until an
        // availability callback calls clearAnimation.
        RotateAnimation rotate = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        rotate.setDuration(150);

        rotate.setRepeatCount(Animation.INFINITE);
        mSyncBtn.startAnimation(rotate);

    }

    @Override
    public void onBackPressed() {
        if (mCurrentFragment != null) {
            // Removes the shown fragment and stays on this screen.
            getFragmentManager().beginTransaction().remove(mCurrentFragment).commit();
            mCurrentFragment = null;

        } else {
            // Without a fragment shown, back opens MainLayoutActivity with CLEAR_TOP and NEW_TASK
            // instead of calling super, so this activity is not finished here.
            Intent intent = new Intent(this, MainLayoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
