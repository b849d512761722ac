/*
 * A scrollable card for one featured content item, with a title, text, an image and a "more" link
 * that opens the item URL in an outside viewer. Nothing is inflated in the constructors; load
 * inflates the layout into this view and then fills in the title, text, image and link, in that
 * order. When the image sits in a RelativeLayout, the text is flowed around it after layout. D-pad
 * up and down presses are consumed to scroll the card in steps of up to 20 pixels.
 */
package com.garrilin.streannott.thumbview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.FlowTextHelper;

public class InsideNewsThumbView extends NestedScrollView implements View.OnClickListener {

    private final Context mContext;
    private FeaturedContentDTO mFeaturedContentDTO;

    private ImageView mImage;

    private TextView mTitleTV;
    private TextView mTextTV;

    public InsideNewsThumbView(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public InsideNewsThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InsideNewsThumbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Must come before any click or key handling that uses the item, because the views and the
     * item are null until it runs.
     */
    public void load(FeaturedContentDTO featuredContentDTO) {
        mFeaturedContentDTO = featuredContentDTO;

        inflate(mContext, R.layout.inside_news_thumbview, this);

        // The views have to be found before the setters run, because setText looks at the image's
        // parent.
        mImage = findViewById(R.id.inside_news_iv);
        mTitleTV = findViewById(R.id.inside_news_title);
        mTextTV = findViewById(R.id.inside_news_text);

        setTitle();
        setText();
        setImage();
        setClickForMore();
    }

    private void setClickForMore() {
        final TextView more = findViewById(R.id.inside_news_more);
        // A null or empty URL hides the link entirely instead of leaving a dead link.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getUrl())) {
            more.setOnClickListener(this);
            more.setPaintFlags(more.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            more.setVisibility(View.GONE);
        }
    }

    private void setTitle() {
        // An empty name keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getName())) {
            mTitleTV.setText(mFeaturedContentDTO.getName());
        }
    }


    private void setImage() {
        // A blurred copy of the default logo is shown as a placeholder until Picasso finishes; the
        // title image is preferred over the plain image.
        final Bitmap image = com.zalvomex.imageloader.Utils.blur(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.default_channel_logo));
        mImage.setImageBitmap(image);


        if (!TextUtils.isEmpty(mFeaturedContentDTO.getTitleImage())) {
            Picasso.get().load(mFeaturedContentDTO.getTitleImage()).into(mImage);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getImage())) {
            Picasso.get().load(mFeaturedContentDTO.getImage()).into(mImage);
        }
    }


    private void setText() {
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getText())) {

            // Flowing is put off to a global layout listener because the image size is known only
            // after layout. The listener stays registered, so tryFlowText runs again on each later
            // layout pass.
            if (mImage.getParent() instanceof RelativeLayout) {
                mImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // The cast requires the view to be created with an Activity context.
                        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                        FlowTextHelper.tryFlowText(mFeaturedContentDTO.getText(), mImage, mTextTV, display, (int)mContext.getResources().getDimension(R.dimen.default_double_margin));
                    }
                });
            } else {
                mTextTV.setText(mFeaturedContentDTO.getText());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null)
            return false;

        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            // The step is 20 pixels per key press.
            int scrollByValue = 20;
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    try {
                        // The step is capped by the current scroll offset. For example, getScrollY()
                        // of 12 scrolls by 12 instead of 20.
                        if (this.getScrollY() <= scrollByValue) {
                            scrollByValue = this.getScrollY();
                        }

                        this.scrollTo(0, this.getScrollY() - scrollByValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Up and down presses are always consumed, even when no scroll happens. Every
                    // other event returns false without calling super, so the base class's key
                    // handling is skipped.
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    try {
                        // Going down, the step is capped by the view's bottom edge in its parent
                        // rather than by the remaining scroll. NestedScrollView.scrollTo clamps
                        // the result to the child's bounds.
                        if (this.getBottom() <= scrollByValue) {
                            scrollByValue = this.getBottom();
                        }

                        this.scrollTo(0, this.getScrollY() + scrollByValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                default: {
                    break;
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the "more" link is registered with this listener.
        if (v.getId() == R.id.inside_news_more) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mFeaturedContentDTO.getUrl()));
            mContext.startActivity(intent);
        }
    }
}
