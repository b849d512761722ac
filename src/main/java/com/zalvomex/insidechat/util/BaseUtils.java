package com.zalvomex.insidechat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalvomex.insidechat.model.Message;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseUtils {

    private static RequestQueue requestQueue;

    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65
    };

    /**
     * The one request queue of the chat views and tasks, built on first use.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * A user can chat only with an id and a username.
     */
    public static boolean validateUser(User user) {
        return user != null && !TextUtils.isEmpty(user.getId()) && !TextUtils.isEmpty(user.getUsername());
    }

    /**
     * Returns the user of the list with the same id (it carries the chat id), or the given user when
     * there is no chat with them yet.
     */
    public static User chatExists(List<User> users, User user) {
        if (users != null) {
            int index = users.indexOf(user);
            if (index >= 0) {
                return users.get(index);
            }
        }
        return user;
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A message can be handled only when it names its sender.
     */
    public static boolean validateSNSMessage(SNSMessage message) {
        return message != null && !TextUtils.isEmpty(message.getFromId());
    }

    /**
     * The server lists a page oldest first; the adapters insert history one by one at the top, so
     * the page is handed over newest first. A null page gives an empty list.
     */
    public static List<Message> switchMessages(List<Message> messages) {
        List<Message> switched = new ArrayList<>();
        if (messages != null) {
            switched.addAll(messages);
            Collections.reverse(switched);
        }
        return switched;
    }

    /**
     * Round avatar placeholder with the initials of the text (up to two words), coloured by the text.
     */
    public static Drawable createTextDrawable(String text) {
        return new TextDrawable(text == null ? "" : text);
    }

    private static class TextDrawable extends ShapeDrawable {

        private final String initials;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TextDrawable(String text) {
            super(new OvalShape());
            StringBuilder sb = new StringBuilder();
            for (String word : text.trim().split("\\s+")) {
                if (!word.isEmpty() && sb.length() < 2) {
                    sb.appendCodePoint(word.codePointAt(0));
                }
            }
            initials = sb.toString().toUpperCase();
            getPaint().setColor(COLORS[Math.abs(text.hashCode() % COLORS.length)]);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Rect r = getBounds();
            textPaint.setTextSize(Math.min(r.width(), r.height()) / 2.5f);
            float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(initials, r.centerX(), y, textPaint);
        }
    }
}
