/*
 * A fragment showing a header for one featured item (image, title, description and two optional
 * extra rows) above a RecyclerView owned by its parent fragment. The parent must implement
 * OnFragmentInteractionListener. It supplies the list and removes this fragment when the close
 * button or Back is used. Scrolling that list down collapses the bottom text block, and scrolling
 * up expands it again, by animating the block's height. The scroll listener is added when the view
 * is created and removed in onDestroyView.
 */
package com.garrilin.streannott.application_layout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

public class PartAppLayoutCategoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Key for the serialized item in the arguments bundle, which lets the item survive fragment
     * re-creation.
     */
    private static final String ARG_FEATURED_CONTENT = "param1";
    private FeaturedContentDTO mFeaturedContentDTO;

    private ViewGroup mCategoryHeaderWrapper;
    private ViewGroup mBottomWrapper;
    private RecyclerView mRecyclerView;

    private Context mContext;
    private OnFragmentInteractionListener mListener;
    public static final String TAG = "PartAppLayoutCategoryFragment";
    /**
     * Summed child height of the list, measured once and cached; 0 means it has not been measured
     * yet.
     */
    private int mRecyclerTotalHeight;
    private boolean mIsTextsHidden;
    /**
     * Largest measured height seen for the text block, used as the target when expanding after it
     * has been collapsed to 0.
     */
    private int mTextHeight;
    /**
     * A single animator, so a new height animation cancels one still running.
     */
    private ValueAnimator anim;
    private RecyclerView.OnScrollListener mScrollListener;
    private static final long DURATION = 99;


    public static Fragment newInstance(FeaturedContentDTO featuredContentDTO) {
        Fragment fragment = new PartAppLayoutCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FEATURED_CONTENT, featuredContentDTO);
        fragment.setArguments(args);
        return fragment;
    }

    public PartAppLayoutCategoryFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFeaturedContentDTO = (FeaturedContentDTO) getArguments().getSerializable(ARG_FEATURED_CONTENT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_app_layout_category, container, false);
        return init(view);
    }

    private View init(View view) {
        mCategoryHeaderWrapper = view.findViewById(R.id.category_header_wrapper);
        View closeBtn = view.findViewById(R.id.category_header_close);
        closeBtn.setOnClickListener(this);

        mBottomWrapper = view.findViewById(R.id.cat_text_wrapper);

        // Needs mListener, which onAttach sets only when the parent fragment implements the
        // interface.
        mRecyclerView = mListener.getRecyclerView();
        populateLayout();
        setScrollAnimations();
        return view;
    }

    private void setScrollAnimations() {
        if (mRecyclerView != null) {
            mScrollListener = new RecyclerView.OnScrollListener() {
                int previous;
                // Pending action: 0 none, 1 hide texts, 2 show texts.
                int mAction;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The pending action is applied when the fling starts settling and is then
                    // cleared, so one gesture changes the texts at most once.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        if (mAction == 1) {
                            hideTexts();
                        } else if (mAction == 2) {
                            showTexts();
                        }
                        mAction = 0;
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Needs two consecutive deltas beyond 5 px in the same direction. Example: dy
                    // 8 after 7 marks a hide; dy 8 after 3 does nothing.
                    if (dy > 5 && previous > 5) {
                        if (!mIsTextsHidden) {
                            mAction = 1;
                        }
                    } else if (dy < -5 && previous < -5) {
                        if (mIsTextsHidden) {
                            mAction = 2;
                        }
                    }
                    previous = dy;
                }
            };
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
    }

    private void showTexts() {
        // Grows the remembered height while the block is open, so expanding from 0 restores the
        // full size. Example: it measured 120 while open, so show animates from 0 back to 120.
        if (mBottomWrapper.getMeasuredHeight() > mTextHeight) {
            mTextHeight = mBottomWrapper.getMeasuredHeight();
        }
        setHeightAnimation(mBottomWrapper, mTextHeight);
        mIsTextsHidden = false;
    }

    private void hideTexts() {
        // In landscape the block is never collapsed; a hide request expands it instead.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTexts();
        } else {
            if (mBottomWrapper.getMeasuredHeight() > mTextHeight) {
                mTextHeight = mBottomWrapper.getMeasuredHeight();
            }
            // Adds child heights only until the total passes the list height plus the text height,
            // since that is enough to decide, and the result is kept for later calls.
            if (mRecyclerTotalHeight == 0 && mRecyclerView.getChildCount() > 0) {

                Log.d(TAG, "hideTexts: " + mRecyclerView.getChildCount());
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    mRecyclerTotalHeight += mRecyclerView.getChildAt(i).getMeasuredHeight();
                    if (mRecyclerTotalHeight > (mRecyclerView.getMeasuredHeight() + mTextHeight)) {
                        break;
                    }
                }
            }
            Log.d(TAG, "hideTexts: " + mRecyclerTotalHeight);
            // Collapses only when the content is taller than the list plus the text block.
            // Example: list 800 and text 120 give a limit of 920, so a total of 1000 collapses and
            // 900 does not.
            if (mRecyclerTotalHeight > (mRecyclerView.getMeasuredHeight() + mTextHeight)) {
                setHeightAnimation(mBottomWrapper, 0);
                mIsTextsHidden = true;
            }
        }

    }

    /**
     * Animates the view's layout height from its current measured height to the target. It makes
     * the view visible at the start when expanding and sets it to GONE at the end when collapsing
     * to 0.
     */
    private void setHeightAnimation(final View v, int height) {
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
        anim = ValueAnimator.ofInt(v.getMeasuredHeight(), height);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                // Writing the layout params on every frame makes the parent re-lay out at each
                // step.
                layoutParams.height = val;
                v.setLayoutParams(layoutParams);
                Log.d(TAG, "onAnimationUpdate: " +
                        v.getMeasuredHeight());
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (height != 0) {
                    v.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (height == 0) {
                    v.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(DURATION);
        anim.start();

    }

    private void populateLayout() {
        setImage();
        setTitle();
        setDescription();
        setAdditionalDescription();
    }

    private void setDescription() {
        TextView typeDesc = mCategoryHeaderWrapper.findViewById(R.id.cat_desc);
        typeDesc.setText(mFeaturedContentDTO.getDescription());
    }

    private void setAdditionalDescription() {
        // Both extra rows must be non-empty; if either is missing, the row block and its separator
        // are hidden.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getAdditionalDescriptionRow1())
                && !TextUtils.isEmpty(mFeaturedContentDTO.getAdditionalDescriptionRow2())) {
            mCategoryHeaderWrapper.findViewById(R.id.cat_additional_desc_wrapper).setVisibility(View.VISIBLE);
            mCategoryHeaderWrapper.findViewById(R.id.cat_desc_separator).setVisibility(View.VISIBLE);
            ((TextView) mCategoryHeaderWrapper.findViewById(R.id.cat_desc2)).setText(mFeaturedContentDTO.getAdditionalDescriptionRow1());
            ((TextView) mCategoryHeaderWrapper.findViewById(R.id.cat_desc3)).setText(mFeaturedContentDTO.getAdditionalDescriptionRow2());
        } else {
            mCategoryHeaderWrapper.findViewById(R.id.cat_additional_desc_wrapper).setVisibility(View.GONE);
            mCategoryHeaderWrapper.findViewById(R.id.cat_desc_separator).setVisibility(View.GONE);
        }
    }

    private void setTitle() {
        TextView typeTitle = mCategoryHeaderWrapper.findViewById(R.id.cat_title);
        typeTitle.setText(mFeaturedContentDTO.getName());
    }

    private void setImage() {
        ImageView imageView = mCategoryHeaderWrapper.findViewById(R.id.category_header_image);
        // Uses the first non-empty image among the detail-screen, player, title and plain images,
        // in that order; if all are empty the image is left unchanged.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getDetailScreenImage())) {
            Picasso.get().load(mFeaturedContentDTO.getDetailScreenImage()).into(imageView);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getImagePlayer())) {
            Picasso.get().load(mFeaturedContentDTO.getImagePlayer()).into(imageView);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getTitleImage())) {
            Picasso.get().load(mFeaturedContentDTO.getTitleImage()).into(imageView);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getImage())) {
            Picasso.get().load(mFeaturedContentDTO.getImage()).into(imageView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Only a parent fragment can act as the listener; the host activity is not checked.
        if (getParentFragment() != null && getParentFragment() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getParentFragment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list belongs to the parent, so the listener is removed here to stop it acting on
        // this fragment's views after they are destroyed.
        if (mRecyclerView != null && mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.category_header_close) {
            // Disables the button so further clicks do not call destroy again.
            view.setFocusable(false);
            view.setClickable(false);
            mListener.destroy(mCategoryHeaderWrapper, this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null || getActivity() == null){
            return;
        }
        Fragment fragment = PartAppLayoutCategoryFragment.this;
        // The key listener is set again on every resume. Back is handled on key up and consumed,
        // while DPAD_CENTER only colours the focused view and lets the event pass on.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (fragment.getActivity().getCurrentFocus() != null && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                View view = fragment.getActivity().getCurrentFocus();
                view.setBackgroundColor(Color.BLUE);
                Log.d(TAG, "onKey: " + view.isFocusable());
            }
            if (event.getAction()==KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                mListener.destroy(mCategoryHeaderWrapper, fragment);
                return true;
            }
            return false;
        });
    }

    /**
     * Contract for the parent fragment: it provides the shared list and removes this fragment and
     * its header.
     */
    public interface OnFragmentInteractionListener {
        RecyclerView getRecyclerView();
        void destroy(View mCategoryHeaderWrapper, Fragment fragment);
    }
}
