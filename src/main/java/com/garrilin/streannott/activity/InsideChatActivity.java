package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zalvomex.insidechat.InsideChatView;
import com.zalvomex.insidechat.model.User;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Full-screen inside chat. AppController opens it when a chat message arrives and no chat view is
 * on screen; the extra "user" (Gson of the sender's User) opens the conversation with that user.
 */
public class InsideChatActivity extends BaseActivity {

    private InsideChatView insideChatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_chat);

        // Null when this user may not chat (see AppController.getInsideChatView).
        insideChatView = AppController.getInsideChatView(this);
        if (insideChatView == null) {
            finish();
            return;
        }
        FrameLayout inside_chat_container = (FrameLayout) findViewById(R.id.inside_chat_container);
        inside_chat_container.addView(insideChatView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AppController.setInsideChatAttached(true);

        String userJson = getIntent().getStringExtra("user");
        if (userJson != null) {
            User user = new Gson().fromJson(userJson, User.class);
            if (user != null) {
                insideChatView.openChat(user);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (insideChatView != null) {
            insideChatView.cleanup(false);
            AppController.setInsideChatAttached(false);
        }
        super.onDestroy();
    }
}
