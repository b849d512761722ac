/*
 * Shows a winner dialog for a Winner passed in the arguments bundle. For website prizes it shows
 * an underlined claim link that opens the prize URL through the host; for other prize types it
 * shows the prize amount. The avatar and name come from the stored user, not from the Winner.
 * Close, continue, cancel and a missing winner all go through proceed, which tells the host to
 * move on and then dismisses the dialog. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvomex.insidechat.util.BaseUtils;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.inside_game.model.Winner;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class WinnerDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = WinnerDialogFragment.class.getSimpleName();

    /**
     * Bundle key for the serialized Winner; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_WINNER = "param1";

    private TextView mWinnerClaim;
    private LinearLayout mWinnerPrizeWrapper;
    private ViewGroup mWinnerMainWrapper;
    private TextView mWinnerPrize;
    private CircleImageView mWinnerImg;
    private TextView mWinnerName;
    private ImageView mWinnerBackground;

    private OnFragmentInteractionListener mListener;
    private Winner mWinner;

    public WinnerDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the Winner as an argument lets it be restored when the framework re-creates the
     * fragment; it must be Serializable for that.
     */
    public static WinnerDialogFragment newInstance(Winner winner) {
        WinnerDialogFragment fragment = new WinnerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_WINNER, winner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This is read in onCreate, before onCreateView, so init can branch on it.
            mWinner = (Winner) getArguments().getSerializable(ARG_WINNER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_winner, container, false);
        return init(view);
    }

    private View init(final View view) {
        // With no winner the dialog closes at once, and all view lookups and setup are skipped, so
        // those fields stay null.
        if (mWinner == null) {
            proceed();
            return view;
        }
        mWinnerClaim = view.findViewById(R.id.winnerClaim);
        mWinnerPrizeWrapper = view.findViewById(R.id.winnerPrizeWrapper);
        mWinnerMainWrapper = view.findViewById(R.id.winnerMainWrapper);
        mWinnerPrize = view.findViewById(R.id.winnerPrize);
        mWinnerImg = view.findViewById(R.id.winnerImg);
        mWinnerName = view.findViewById(R.id.winnerName);
        mWinnerBackground = view.findViewById(R.id.winnerBackground);

        setDialogType();

        populateUser();

        setBackground();

        view.findViewById(R.id.winnerContinue).setOnClickListener(this);
        view.findViewById(R.id.winnerShare).setOnClickListener(this);
        view.findViewById(R.id.winnerClaim).setOnClickListener(this);
        view.findViewById(R.id.winnerClose).setOnClickListener(this);
        return view;
    }

    /**
     * Relies on mListener having been set in onAttach. dismissAllowingStateLoss still works after
     * the state has been saved, when a plain dismiss would throw.
     */
    private void proceed() {
        mListener.proceed();
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // A full-width window with a transparent background lets the layout's own background and
        // shape show instead of the default dialog frame.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void setBackground() {
        // Without a background URL, the layout's default image stays.
        if (!TextUtils.isEmpty(mWinner.getPrizeEventBackgroundUrl())) {
            Picasso.get().load(mWinner.getPrizeEventBackgroundUrl())
                    .into(mWinnerBackground);
        }
    }

    private void populateUser() {
        // The image comes from the stored user's URL; the text drawable from the full name is used
        // only when that URL is empty.
        UserDTO user = SharedPreferencesHelper.getUser();

        if (!TextUtils.isEmpty(user.getImage())) {
            Picasso.get().load(user.getImage()).into(mWinnerImg);
        } else {
            mWinnerImg.setImageDrawable(BaseUtils.createTextDrawable(
                    user.getFirstname() + " " + user.getLastname()));
        }
        mWinnerName.setText(user.getFirstname());
    }

    private void setDialogType() {
        // getWinnerPrizeType() is the receiver of equals, so a null prize type throws
        // NullPointerException.
        if (mWinner.getWinnerPrizeType().equals(Winner.TYPE_WEBSITE)) {
            setWebsiteType();
        } else {
            setPrizeType();
        }
    }

    private void setPrizeType() {
        mWinnerClaim.setVisibility(View.GONE);
        mWinnerPrizeWrapper.setVisibility(View.VISIBLE);
        // Prize is in cents: 500 is formatted as "5.00" and passed as the argument of the price
        // string resource.
        String prize = String.format("%.2f", (double) mWinner.getPrize() / 100);
        mWinnerPrize.setText(getString(R.string.price, prize));
    }

    private void setWebsiteType() {
        mWinnerClaim.setVisibility(View.VISIBLE);
        mWinnerPrizeWrapper.setVisibility(View.GONE);
        mWinnerClaim.setOnClickListener(this);
        // The underline flag is ORed into the existing paint flags, so the other flags are kept.
        mWinnerClaim.setPaintFlags(mWinnerClaim.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This fails early when the host does not implement the interface, because proceed and
        // onClick call mListener without a null check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing with back or a touch outside counts as continuing.
        proceed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.winnerClose:
                proceed();
                break;
            case R.id.winnerContinue:
                proceed();
                break;
            case R.id.winnerShare:
                share();
                break;
            case R.id.winnerClaim:
                // A claim with no prize URL does nothing and leaves the dialog open.
                if (!TextUtils.isEmpty(mWinner.getPrizeUrl())) {
                    mListener.openWeb(mWinner.getPrizeUrl());
                }
                break;
        }
    }

    private void share() {
        // The reseller's share template may contain [app_name] or [APP_NAME], and both are
        // replaced with the app name. A null template means no share sheet is shown.
        String textToShare = SharedPreferencesHelper.getFullReseller().getShareMessageInsideGame();
        if (textToShare != null) {
            textToShare = textToShare.replace("[app_name]", getString(R.string.app_name));
            textToShare = textToShare.replace("[APP_NAME]", getString(R.string.app_name));

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
            sendIntent.setType("text/plain");
            // The chooser makes the system show the app picker every time, titled with share_via.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
        }
    }


    /**
     * Implemented by the host activity: openWeb receives the prize URL, and proceed is called
     * whenever the dialog is finished.
     */
    public interface OnFragmentInteractionListener {
        void openWeb(String url);

        void proceed();
    }
}
