/*
 * Builds its layout in the constructor, but loads nothing until populateViews binds a channel,
 * user and callback and creates the adapter; addComment, delivered and sendComment do nothing
 * while the adapter is still null. History arrives in pages through CommentsTask: the first page
 * is fetched with no starting message, and older pages are fetched when the adapter calls
 * fetchData with the message to page from. Comments from others come in through addComment, and
 * the view's own comments through the publish callback and delivered. Every scroll to the end is
 * posted with a delay, so it happens after the adapter's new rows.
 */
package com.zalvomex.insidechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalvomex.insidechat.adapter.ChatAdapter;
import com.zalvomex.insidechat.aws.AWSManager;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.callback.RecyclerListener;
import com.zalvomex.insidechat.model.Message;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.task.CommentsTask;
import com.zalvomex.insidechat.util.BaseUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The public comments of one channel: history paged like ChatView, new comments published to SNS
 * with a "ch_" topic. Tapping another commenter's picture asks to open a private chat with them.
 */
@SuppressLint("ViewConstructor")
class CommentsView extends FrameLayout {

    /**
     * Receives the tapped commenter as a User built from that comment's sender fields.
     */
    public interface ViewInteractionCallback {
        void openChat(User user);
    }

    /**
     * Joined with the channel id to make the topic put in otherTopics; for example, channel "42"
     * gives "ch_42".
     */
    private static final String CHANNEL_TOPIC = "ch_";

    private final Context context;
    private final RequestQueue mRequestQueue;
    private RecyclerView recyclerComments;
    private EmojiEditText editTextComment;
    private Button newMsgBtn;
    /**
     * Stays null until populateViews, which is why the entry points check it.
     */
    private ChatAdapter adapter;

    private String reseller_arn;
    private String channelId;
    private User userData;
    private ViewInteractionCallback callback;

    CommentsView(Context context) {
        super(context);
        this.context = context;
        mRequestQueue = BaseUtils.getRequestQueue(context);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_comments, this, true);
        recyclerComments = findViewById(R.id.comments_recycler);
        editTextComment = findViewById(R.id.comments_et);
        ImageView sendBtn = findViewById(R.id.comments_send);
        newMsgBtn = findViewById(R.id.comments_new_msg);

        recyclerComments.setLayoutManager(new LinearLayoutManager(context));
        // Hides the keyboard when the list is touched; returning false leaves the touch to the
        // list, so scrolling and taps still work.
        recyclerComments.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BaseUtils.hideKeyboard(context, getFocusedChild());
                return false;
            }
        });
        recyclerComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the list cannot scroll further down, the reader is at the newest comment,
                // so the button has nothing left to point to.
                if (!recyclerView.canScrollVertically(1)) {
                    newMsgBtn.setVisibility(GONE);
                }
            }
        });
        newMsgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newMsgBtn.setVisibility(GONE);
                scrollToLastComment();
            }
        });
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        editTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action sends; returning true consumes it, and any other
                // action is passed on.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                    BaseUtils.hideKeyboard(context, editTextComment);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Each call makes a fresh adapter with an empty list, dropping whatever was shown, and then
     * fetches the first page for the new channel.
     */
    void populateViews(String reseller_arn, String channelId, User userData, ViewInteractionCallback callback) {
        this.reseller_arn = reseller_arn;
        this.channelId = channelId;
        this.userData = userData;
        this.callback = callback;

        adapter = new ChatAdapter(new LinkedList<SNSMessage>(), context, new RecyclerListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                User user = new User((SNSMessage) item);
                // Taps that fail BaseUtils.validateUser, or that land on the signed-in user's own
                // comment, open nothing.
                if (BaseUtils.validateUser(user) && !user.equals(CommentsView.this.userData)) {
                    CommentsView.this.callback.openChat(user);
                }
            }

            @Override
            public void fetchData(SNSMessage message) {
                fetchComments(message);
            }
        }, userData, null);
        recyclerComments.setAdapter(adapter);
        fetchComments(null);
    }

    /**
     * A comment of someone else: shown at the bottom, or announced by the new-message button when
     * the reader has scrolled up.
     */
    void addComment(SNSMessage message) {
        // Comments from other channels are dropped; TextUtils.equals also counts two null ids as
        // equal.
        if (adapter == null || !TextUtils.equals(message.getChannelId(), channelId)) {
            return;
        }
        adapter.addData(message, true);
        // Checked after the comment is added: if the list can still scroll down, the reader is
        // above the end and gets the button instead of being moved.
        if (recyclerComments.canScrollVertically(1)) {
            newMsgBtn.setVisibility(VISIBLE);
        } else {
            scrollToLastComment();
        }
    }

    /**
     * An own comment came back through the push channel.
     */
    void delivered(SNSMessage message) {
        if (adapter != null) {
            adapter.messageDelivered(message);
        }
    }

    private void fetchComments(final SNSMessage fromMessage) {
        new CommentsTask(context, new CommentsTask.CommentsTaskInterface() {
            @Override
            public void onResponse(List<Message> resp) {
                for (Message msg : BaseUtils.switchMessages(resp)) {
                    adapter.addData(new SNSMessage(msg), false);
                }
                // Only the first page jumps to the end; older pages are added without moving the
                // reader.
                if (fromMessage == null) {
                    scrollToLastComment();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }).getComments(mRequestQueue, channelId, fromMessage);
    }

    private void sendComment() {
        // A null Editable counts as empty text, and empty text or an unbound view sends nothing.
        String text = editTextComment.getText() == null ? "" : editTextComment.getText().toString();
        if (TextUtils.isEmpty(text) || adapter == null) {
            return;
        }
        // The field is cleared at once, before the result of the publish is known.
        editTextComment.setText("");
        SNSMessage message = new SNSMessage();
        message.setMessage(text);
        message.setFromId(userData.getId());
        message.setFromImage(userData.getImage());
        message.setFromName(userData.getUsername());
        message.setChannelId(channelId);
        message.setOtherTopics(Collections.singletonList(CHANNEL_TOPIC + channelId));
        // The adapter gets the message only from the delivered callback below, not when it is
        // sent.
        message.setWaitingDelivery(true);
        message.setDate(System.currentTimeMillis());
        message.setResellerTopicArn(reseller_arn);

        // Sent before publishing, so receivers of the inside_chat action hear of the comment, with
        // SendComment true and the channel id, whether or not the publish then succeeds.
        Intent intent = new Intent();
        intent.putExtra("SendComment", true);
        intent.putExtra("id", channelId);
        intent.setAction(context.getString(R.string.inside_chat));
        context.sendBroadcast(intent);

        // On success, the returned message is added at the end and the list scrolls to it; on
        // failure, only a toast is shown.
        AWSManager.publishToSNSTopic("arn:aws:sns:us-east-1:000000000000:inside-chat-core-topic", message, new MessageCallback() {
            @Override
            public void delivered(SNSMessage message) {
                adapter.addData(message, true);
                scrollToLastComment();
            }

            @Override
            public void error() {
                Toast.makeText(context, context.getString(R.string.message_not_delivered), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void scrollToLastComment() {
        // The 500 ms delay lets the newly added rows be laid out first; the item count is read
        // when the runnable runs, so the target is the last item at that moment.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getItemCount() > 0) {
                    recyclerComments.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }, 500);
    }
}
