package com.garrilin.streannott.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lets a text flow around an image placed at its top left: the lines beside the image are indented
 * by the image width, the lines below it use the full width.
 */
public class FlowTextHelper {

    /**
     * Both views must sit in a RelativeLayout with the text placed to the right of the image. The
     * text is moved under the image's left edge and its first lines are indented instead.
     *
     * @param addPadding extra gap between the image and the text, in pixels
     */
    public static void tryFlowText(String text, ImageView imageView, TextView textView, Display display, int addPadding) {
        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();
        // Before layout the image is measured against the screen size.
        if (imageWidth == 0 || imageHeight == 0) {
            imageView.measure(View.MeasureSpec.makeMeasureSpec(display.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(display.getHeight(), View.MeasureSpec.AT_MOST));
            imageWidth = imageView.getMeasuredWidth();
            imageHeight = imageView.getMeasuredHeight();
        }

        int margin = imageWidth + addPadding;
        // Number of text lines that fit beside the image, rounded up.
        int lineHeight = Math.max(1, textView.getLineHeight());
        int lines = (imageHeight - textView.getTotalPaddingTop() + lineHeight - 1) / lineHeight;

        // Callers run this on every global layout, and setting the text lays the view out again.
        // Nothing is set when the same text already flows around an image of the same size.
        CharSequence current = textView.getText();
        if (current instanceof Spanned && text.equals(current.toString())) {
            FlowMarginSpan[] spans = ((Spanned) current).getSpans(0, current.length(), FlowMarginSpan.class);
            if (spans.length > 0 && spans[0].lines == lines && spans[0].margin == margin) {
                return;
            }
        }

        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new FlowMarginSpan(lines, margin), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);

        // The text now starts at the image's left edge, so it is no longer placed to its right.
        if (textView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.END_OF, 0);
            textView.setLayoutParams(params);
        }
    }

    /**
     * Indents the first lines of the paragraph by a fixed margin.
     */
    private static class FlowMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        private final int lines;
        private final int margin;

        FlowMarginSpan(int lines, int margin) {
            this.lines = lines;
            this.margin = margin;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // "first" is true for the lines counted by getLeadingMarginLineCount.
            return first ? margin : 0;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return lines;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                      CharSequence text, int start, int end, boolean first, Layout layout) {
        }
    }
}
