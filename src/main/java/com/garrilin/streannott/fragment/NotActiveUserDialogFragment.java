/*
 * Shows a "still watching?" dialog that counts down 60 seconds on a progress bar. When the count
 * runs out or Exit is tapped, it calls the host's exit callback; any other dismissal calls
 * proceed. The host is taken as the callback in onAttach only if it implements ExitCallback, and
 * is cleared in onDetach. The mExited flag is shared by Exit, the timer's finish and onDismiss,
 * and decides whether proceed is sent. The timer starts only after the first layout pass and is
 * cancelled on dismiss and when the view is destroyed.
 */
package com.garrilin.streannott.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.ExitCallback;

public class NotActiveUserDialogFragment extends DialogFragment {

	/**
	 * Key under which newInstance stores the title; init reads it back to fill the title text.
	 */
	private static final String ARG_TITLE = "arg1";
	private View mExit;
	private View mContinue;
	private ProgressBar mProgress;

	private ExitCallback mCallback;
	/**
	 * Set by Exit and by the timer's finish before the dialog closes; onDismiss sends proceed only
	 * while it is false.
	 */
	private boolean mExited;

	/**
	 * Countdown length in milliseconds; setProgressBarValues turns it into 60 one-second steps.
	 */
	private static final int DURATION = 60000;

	/**
	 * The title goes into the arguments Bundle, so it is still there if the framework re-creates
	 * the fragment.
	 */
	public static NotActiveUserDialogFragment newInstance(String title) {
		
		NotActiveUserDialogFragment frag = new NotActiveUserDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_not_active_user_dialog, container, false);
		return init(root);
	}

	private View init(View root) {
		//find view
		this.mExit = root.findViewById(R.id.dialog_exit);
		this.mContinue = root.findViewById(R.id.dialog_continue);
		this.mProgress = (ProgressBar) root.findViewById(R.id.dialog_progress);
		
		// Without a title argument, the layout's own title text is left as it is.
		if (getArguments() != null && getArguments().containsKey(ARG_TITLE)) {
			TextView t = (TextView) root.findViewById(R.id.dialog_title_tv);
			t.setText(getString(R.string.still_watching_title, getArguments().getString(ARG_TITLE)));
		}

		//click listeners
		this.mExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExited = true;
				if (mCallback != null) mCallback.exit();
				// mExited keeps this class's onDismiss override from also sending proceed after
				// Exit.
				NotActiveUserDialogFragment.super.onDismiss(getDialog());
			}
		});
		
		this.mContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		//timer
		initProgress();
		
		return root;
	}
	
	/**
	 * Waits for the first layout pass, because the progress bar's measured height is 0 before
	 * then.
	 */
	private void initProgress() {
		ViewTreeObserver vto = this.mProgress.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				// The listener is removed first, so the width change, which causes another layout,
				// cannot start a second timer.
				mProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// make the progress view square
				mProgress.getLayoutParams().width = mProgress.getMeasuredHeight();
				startProgress();
			}
		});
	}
	
	private CountDownTimer countDownTimer;
	private void startProgress() {
		setProgressBarValues();
		
		// Ticks once a second, and progress shows whole seconds left; for example, 45500 ms left
		// sets the bar to 45.
		countDownTimer = new CountDownTimer(DURATION, 1000) {
			public void onTick(long millisUntilFinished) {
				mProgress.setProgress((int)(millisUntilFinished/1000));

			}

			public void onFinish() {
				// Cleared before dismiss(), so cancelTimer in onDismiss does not cancel a timer
				// that has already finished.
				countDownTimer = null;
				mExited = true;
				if (mCallback != null) mCallback.exit();
				// dismiss() goes through onDismiss below, which skips proceed once mExited is set.
				dismiss();
			}
		}.start();

	}
	
	
	private void setProgressBarValues() {
		// 60000 / 1000 = 60 is used as both the max and the starting value, so the bar begins full
		// and counts down to 0.
		int seconds = DURATION/1000;
		mProgress.setMax(seconds);
		mProgress.setProgress(seconds);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Any other host leaves mCallback null, and the buttons then only close the dialog.
		if (context instanceof ExitCallback)
			this.mCallback = (ExitCallback) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mCallback = null;
	}

	@Override
	public void onDestroyView() {
		// Stops the timer so onFinish cannot run after the view is gone.
		cancelTimer();
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reached from Continue's dismiss(), from the timer's dismiss() and from other dismissals
		// such as back; only the timer path has set mExited here, so the others send proceed.
		super.onDismiss(dialog);
		cancelTimer();
		if (this.mCallback != null && !mExited)
			this.mCallback.proceed();
	}

	private void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
