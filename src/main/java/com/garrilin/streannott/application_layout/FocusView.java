/*
 * Draws an overlay in the theme selector colour over the whole view, leaving a round hole in the
 * centre whose radius is half the play_size dimension. The circle path uses an inverse fill, so
 * clipping to it keeps only the area outside the circle, and drawColor then fills just that area.
 * Both paints are transparent, so drawCircle and drawPath leave no visible mark.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrilin.streannott.R;

public class FocusView extends View {

    private Path mPath = new Path();
    private Paint mTransparentPaint;
    private Paint mSemiBlackPaint;
    private float mSize;

    public FocusView(Context mContext) {
        super(mContext);
        initPaints();
    }

    public FocusView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        initPaints();
    }

    public FocusView(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        // Used as a radius: a play_size of 100 gives a hole 100 wide.
        mSize = getContext().getResources().getDimension(R.dimen.play_size)/2;
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(Color.TRANSPARENT);
        mTransparentPaint.setStrokeWidth(10f);

        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(Color.TRANSPARENT);
        mSemiBlackPaint.setStrokeWidth(10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // add the hole
        mPath.reset();
        mPath.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, mSize, Path.Direction.CW);
        // Set the hole

        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawCircle(canvas.getWidth() / 2 - mSize / 2, canvas.getHeight() / 2 - mSize / 2, getContext().getResources().getDimension(R.dimen.play_size), mTransparentPaint);
        // Draw the semi transparent
        canvas.drawPath(mPath, mSemiBlackPaint);

        // With the inverse fill, the clip covers everything except the circle.
        canvas.clipPath(mPath);

        canvas.drawColor(getContext().getResources().getColor(R.color.default_theme_selector_color));

    }
}
