/*
 * Shows a conversation with one user inside a FrameLayout. It loads history pages through
 * ChatMessagesTask into a ChatAdapter and sends typed text by publishing an SNSMessage through
 * AWSManager. init runs from every constructor and wires the listeners. populateViews must be
 * called next: it sets chatUser, userData and the back callback and creates the adapter that
 * fetches, incoming messages and delivery updates all use. A new message either scrolls to the
 * bottom or, when the user has scrolled up, reveals the new-message button. A global focus
 * listener, registered only while attached, scrolls to the latest message on any focus change.
 */
package com.zalvomex.insidechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.insidechat.adapter.ChatAdapter;
import com.zalvomex.insidechat.aws.AWSManager;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.callback.RecyclerListener;
import com.zalvomex.insidechat.model.Message;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.task.ChatMessagesTask;
import com.zalvomex.insidechat.util.BaseUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class ChatView extends FrameLayout {


    /**
     * Notified when the back image is tapped; supplied through populateViews.
     */
    public interface OnBackPressedCallback {
        void chatViewBackPressed();
    }

    private static final String TAG = "ChatView";

    private RequestQueue mRequestQueue;
    private RecyclerView recyclerChat;
    private ImageLoader mImageLoader;
    private EmojiEditText editTextChat;
    private ImageView moreBtn, backImage, userImage;
    private Button newMsgBtn;
    private ChatAdapter adapter;
    private TextView usernameTV;
    private final Context context;
    private User chatUser;
    private User userData;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; read through isAttached.
     */
    private boolean attached;
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;

    private OnBackPressedCallback onBackPressedCallback;

    /**
     * Copied into each outgoing message as its reseller topic.
     */
    private String reseller_arn;

    public ChatView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // The request queue and image loader come from shared helpers and are reused for every
        // fetch and image.
        mRequestQueue = BaseUtils.getRequestQueue(context);
        mImageLoader = ImageLoader.getInstance(context);
        // Inflated with attachToRoot true, so the layout's views become children and the
        // findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.view_chat, this, true);

        recyclerChat = findViewById(R.id.chat_recycler);
        editTextChat = findViewById(R.id.chat_et);
        moreBtn = findViewById(R.id.chat_more);
        backImage = findViewById(R.id.chat_back);
        userImage = findViewById(R.id.chat_user_iv);
        usernameTV = findViewById(R.id.chat_name_tv);
        newMsgBtn = findViewById(R.id.chat_new_msg);

        recyclerChat.setLayoutManager(new LinearLayoutManager(getContext()));
        setListeners();

        // Created here but registered on the view tree only while attached; see
        // onAttachedToWindow.
        focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                scrollToLastMsg();
            }
        };

        recyclerChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch: ");
                // Any touch on the list hides the keyboard; returning false leaves the touch to
                // the RecyclerView, so scrolling still works.
                BaseUtils.hideKeyboard(context, getFocusedChild());
                return false;
            }
        });
    }

    /**
     * All four values are stored and read later by sending, fetching, back handling and sameUser;
     * the card turns dark green when chatUser is active and white otherwise.
     */
    public void populateViews(@NonNull String reseller_arn, @NonNull User userData, @NonNull User chatUser, @NonNull OnBackPressedCallback onBackPressedCallback) {
        this.reseller_arn = reseller_arn;
        this.userData = userData;
        this.chatUser = chatUser;
        this.onBackPressedCallback = onBackPressedCallback;

        final CardView cv = findViewById(R.id.chat_cv);
        if (chatUser.isActive()) {
            cv.setCardBackgroundColor(getResources().getColor(R.color.dark_green));
        } else {
            cv.setCardBackgroundColor(getResources().getColor(R.color.white));
        }
        populateChat();
    }

    public void addMessage(SNSMessage message) {
        // Messages that arrive before populateViews has created the adapter are dropped.
        if (adapter != null) {
            adapter.addData(message, true);
            // canScrollVertically(1) is true when the list is not at the bottom, i.e. the user is
            // reading older messages, so the button is shown instead of jumping.
            if (recyclerChat.canScrollVertically(1)) {
                newMsgBtn.setVisibility(VISIBLE);
            } else {
                scrollToLastMsg();
            }
        }
    }

    public boolean sameUser(String id) {
        // Compares against chatUser, so populateViews must have run first; a null id throws.
        return id.equals(chatUser.getId());
    }

    private void populateChat() {
        if (recyclerChat == null) return;
        editTextChat.setHint(context.getString(R.string.write_to, chatUser.getUsername()));
        // A drawable made from the username is set first, then the image loader is given
        // chatUser's image for the same view.
        userImage.setImageDrawable(BaseUtils.createTextDrawable(chatUser.getUsername()));
        mImageLoader.setImage(userImage, chatUser.getImage());
        usernameTV.setText(chatUser.getUsername());
        // A fresh adapter over an empty list replaces any previous one; its fetchData callback
        // passes the last message so the next page is requested relative to it.
        adapter = new ChatAdapter(new LinkedList<SNSMessage>(), getContext(), new RecyclerListener() {
            @Override
            public void fetchData(SNSMessage lastMessage) {
                fetchChatMessages(lastMessage);
            }

            @Override
            public void onItemClick(View v, int position, Object data) {

            }
        }, userData, chatUser);

        recyclerChat.setAdapter(adapter);
        // A null cursor requests the first page.
        fetchChatMessages(null);
    }

    private void fetchChatMessages(final SNSMessage snsMessage) {
        new ChatMessagesTask(context, new ChatMessagesTask.ChatMessagesTaskInterface() {

            @Override
            public void onResponse(List<Message> chatMessagesList) {
                // The page passes through BaseUtils.switchMessages, and each message is then
                // wrapped in an SNSMessage and appended.
                chatMessagesList = BaseUtils.switchMessages(chatMessagesList);
                for (Message msg : chatMessagesList) {
                    adapter.addData(new SNSMessage(msg), false);
                }
                // Only the first page (no cursor) scrolls to the bottom, so loading older pages
                // does not pull the view away.
                if (snsMessage == null) {
                    scrollToLastMsg();
                }
            }

            @Override
            public void onError(VolleyError e) {
            }

        }).getChatMessages(mRequestQueue, chatUser.getChatId(), snsMessage);
    }

    private void setListeners() {
        editTextChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tag doubles as the send gate checked in the click handler: it holds the send
                // string while text exists and is null when the field is empty.
                if (s.length() > 0) {
                    moreBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.send));
                    moreBtn.setTag(context.getString(R.string.send));
                } else {
                    moreBtn.setTag(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom by any means hides the new-message button.
                if (!recyclerView.canScrollVertically(1)) {
                    newMsgBtn.setVisibility(GONE);
                }
            }
        });

        newMsgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newMsgBtn.setVisibility(GONE);
                scrollToLastMsg();
            }
        });

        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only when the gate tag is set and the text is non-empty; the field is
                // cleared before publishing, so a second click finds it empty and sends nothing.
                if (moreBtn.getTag() != null && !TextUtils.isEmpty(editTextChat.getText().toString())) {
                    final SNSMessage msg = createMessage(editTextChat.getText().toString());
                    editTextChat.setText("");
                    // The message enters the list only through the delivered callback; on error it
                    // is not added, and a toast is shown instead.
                    AWSManager.publishToSNSTopic("arn:aws:sns:us-east-1:000000000000:inside-chat-core-topic", msg, new MessageCallback() {
                        @Override
                        public void delivered(final SNSMessage message) {
                            if (context != null) {
                                // Posted to the list so the UI update runs on the UI thread,
                                // whichever thread the callback arrives on.
                                recyclerChat.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addMessage(message);
                                        scrollToLastMsg();
                                    }
                                });
                            }
                        }

                        @Override
                        public void error() {
                            if (context != null) {
                                Toast.makeText(context, context.getString(R.string.message_not_delivered), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });


        editTextChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action reuses the button's click path and then hides the
                // keyboard; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    moreBtn.performClick();
                    InputMethodManager manager = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(editTextChat.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        editTextChat.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is set only by populateViews.
                onBackPressedCallback.chatViewBackPressed();
            }
        });
    }

    /**
     * Builds the outgoing message from both users: other topics hold "usr_" plus each
     * participant's id, and the recipient list holds only chatUser. waitingDelivery starts true.
     * Each call also sends the log broadcast.
     */
    private SNSMessage createMessage(String msg) {
        final SNSMessage message = new SNSMessage();
        message.setMessage(msg);
        message.setFromId(userData.getId());
        message.setFromImage(userData.getImage());
        message.setFromName(userData.getUsername());
        message.setChatId(chatUser.getChatId());
        message.setOtherTopics(Arrays.asList("usr_" + chatUser.getId(), "usr_" + userData.getId()));
        message.setTo(Collections.singletonList(chatUser.getId()));
        message.setWaitingDelivery(true);
        // Timestamp in milliseconds since the epoch.
        message.setDate(System.currentTimeMillis());
        message.setResellerTopicArn(reseller_arn);
        sendLogBroadcast();
        return message;
    }

    /**
     * Sends an implicit broadcast whose action comes from a string resource, carrying SendMsg=true
     * and the chat user's id.
     */
    private void sendLogBroadcast(){
        Intent intent = new Intent();
        intent.putExtra("SendMsg", true);
        intent.putExtra("id", chatUser.getId());
        intent.setAction(context.getString(R.string.inside_chat));
        context.sendBroadcast(intent);
    }

    /**
     * Called from outside when delivery is confirmed; ignored until populateViews has created the
     * adapter.
     */
    public void delivered(SNSMessage message) {
        if (adapter != null) {
            adapter.messageDelivered(message);
        }
    }

    public void scrollToLastMsg() {
        // The item count is read when the runnable runs after 500 ms, so messages added during the
        // delay are included; index count-1 is the newest item.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getItemCount() > 0) {
                    recyclerChat.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }, 500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Paired with the removal in onDetachedFromWindow, so the listener is on the tree only
        // while the view is attached.
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        super.onDetachedFromWindow();
        attached = false;
    }

    public boolean isAttached() {
        return attached;
    }
}
