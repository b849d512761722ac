/*
 * Embeds a chat panel in a host screen: a horizontal strip of chat partners, plus a container that
 * shows either one channel's comments or a one-to-one chat. The constructor validates the user,
 * saves the login data to shared preferences and inflates the layout. It then resolves the
 * reseller ARN, from the cache or through ARNTask. That drives populateViews, then optional
 * endpoint registration, then initLoad, which subscribes the user's own topic, loads the partners
 * and opens a chat or the channel comments. Push messages arrive as broadcasts to a receiver that
 * exists only while the view is attached. Each one is routed to the comments view, the open chat
 * or the stored unread counts, based on its sender and topic prefixes.
 */
package com.zalvomex.insidechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.insidechat.adapter.UserAdapter;
import com.zalvomex.insidechat.aws.AWSKeyManagerSingletone;
import com.zalvomex.insidechat.aws.AWSManager;
import com.zalvomex.insidechat.callback.OnBottomSwipeTouchListener;
import com.zalvomex.insidechat.callback.OnLeftSwipeTouchListener;
import com.zalvomex.insidechat.callback.OnVisibilityChangeListener;
import com.zalvomex.insidechat.callback.RecyclerListener;
import com.zalvomex.insidechat.model.ARN;
import com.zalvomex.insidechat.model.ActiveUser;
import com.zalvomex.insidechat.model.Chat;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.task.ARNTask;
import com.zalvomex.insidechat.task.AWSCreateEndpointTask;
import com.zalvomex.insidechat.task.ActiveUserTask;
import com.zalvomex.insidechat.task.CreateChatTask;
import com.zalvomex.insidechat.task.UserChatTask;
import com.zalvomex.insidechat.util.BaseUtils;
import com.zalvomex.insidechat.util.NotValidUserException;
import com.zalvomex.insidechat.util.SearchUserHandler;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The only constructor takes six arguments and no AttributeSet, so this view can only be built in
 * code, not inflated from XML; the lint check for that is silenced here.
 */
@SuppressLint("ViewConstructor")
public class InsideChatView extends FrameLayout {

    /**
     * init assigns this again with the same context the constructor already stored.
     */
    private Context mContext;

    private RecyclerView recyclerUsers;
    private FrameLayout container;
    private ChatView chatView;
    private CommentsView commentsView;
    /**
     * Partners shown in the strip, never including the signed-in user; populateUsers creates the
     * list on first use and refills it, and getActiveUsers appends channel members to it.
     */
    private List<User> chatUsers;

    /**
     * Null or empty means no channel: initLoad then opens no comments, and going back from a chat
     * broadcasts to the host instead of returning to comments.
     */
    private String channel_id = null;

    private UserAdapter userAdapter;
    /**
     * Set by changeChannelId while a chat is open, so that going back from the chat rebuilds the
     * comments view for the new channel instead of reusing the old one.
     */
    private boolean commentsNeedsUpdate = false;

    private final String mResellerId;
    private String mAppToken;
    private User userData;

    /**
     * Either BOTTOM or LEFT; it is passed to the animator on every show and hide to choose the
     * slide axis.
     */
    private int orientation;
    public final static int BOTTOM = 1;
    public final static int LEFT = 2;

    /**
     * Counts failed partner-list requests; populateUsers retries while it is below 10 and then
     * marks the load as failed.
     */
    private int counter;

    private OnVisibilityChangeListener onVisibilityChangedCallback;
    private BroadcastNotificationReceiver broadcastNotificationReceiver;
    /**
     * Both load flags are volatile because showChat polls them from a background thread while the
     * main thread sets them.
     */
    private volatile boolean isChatLoaded = false;
    private volatile boolean isChatLoadFailed = false;

    private RequestQueue mRequestQueue;
    private String reseller_arn;

    /**
     * Preferences key under which subscribe stores the subscription ARN returned for the user's
     * private topic.
     */
    private static final String PRIVATE_ARN = "privateArn";
    /**
     * Written from the subscription thread in subscribe when a channel topic is joined.
     */
    private String channelARN;

    private Animator animator;
    private boolean isVisible = true;
    /**
     * Both sizes stay 0 until the first global layout copies the parent's size, or until setHeight
     * or setWidth supplies them.
     */
    private int viewHeight;
    private int viewWidth;
    private static final String TAG = "InsideChatView";
    /**
     * Counts the 500 ms polls populateViews makes while the reseller ARN is still missing.
     */
    private int mPopulateViewsCounter = 0;

    /**
     * Topic prefixes: a user topic is USER_TOPIC plus a user id, a channel topic is CHANNEL_TOPIC
     * plus a channel id, and the reseller topic is DIRECT_MESSAGE_TOPIC plus the reseller id;
     * subscriptions are sorted by whether their strings contain these prefixes.
     */
    private static final String USER_TOPIC = "usr_";
    private static final String CHANNEL_TOPIC = "ch_";
    private static final String DIRECT_MESSAGE_TOPIC = "dm_";

    /**
     * Class constructor for the View. Will initialise all required data for further functionality
     *
     * @param resellerId The ID of your account that's connecting to the server
     * @param userData   User model
     * @param appToken   The required token for the connection with the server.
     * @param context    Activity context
     * @param username   The required username that would be used for connecting with the server
     * @param password   The password that would be used for connecting with the server
     */
    public InsideChatView(@NonNull String resellerId, @NonNull User userData, @NonNull String appToken, @NonNull Context context, @NonNull String username, @NonNull String password) {
        // Validation comes right after super, so a rejected user throws NotValidUserException
        // before any preferences are written or requests are queued.
        super(context);
        if (!BaseUtils.validateUser(userData)) {
            throw new NotValidUserException("User is not valid.");
        }
        mContext = context;
        mRequestQueue = BaseUtils.getRequestQueue(context);
        // The animator must exist before init, because init calls showInsideChat; it has no
        // visibility listener until setOnVisibilityChangeListener replaces it.
        this.animator = new Animator(context, this, null);
        // Needs mContext, which is assigned just above.
        saveRequiredAuthData(username, password, resellerId);
        this.userData = userData;
        mResellerId = resellerId;
        mAppToken = appToken;

        // init builds the search handler from userData.getId(), so userData has to be assigned
        // before this call.
        init(mContext);
        // Starts the asynchronous load chain; the lists, subscriptions and views only fill in once
        // the reseller ARN is known.
        getResellerARN(resellerId, appToken);
    }

    /**
     * Every 5000 ms this rewrites the log TextView with the current subscription set and then
     * posts itself again, so after one call it keeps repeating.
     */
    private void createSubscriptionsTimer() {
        final TextView tv = this.findViewById(R.id.log);

        tv.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                Set<String> aSubscriptions = AWSManager.getSubscriptions(mContext);
                tv.setText("");
                if (aSubscriptions != null) {
                    // The flag adds a blank-line separator only between entries; subscriptions A
                    // and B are shown as "A", a blank line, then "B".
                    boolean tvIsEmpty = true;
                    for (String string : aSubscriptions) {
                        if (tvIsEmpty) {
                            tvIsEmpty = false;
                        } else {
                            tv.setText(tv.getText() + "\n\n");
                        }
                        tv.setText(tv.getText() + string);
                    }
                }
                createSubscriptionsTimer();
            }
        }, 5000);
    }

    /**
     * Uses the same private preferences file, named after the app, that later holds reseller_arn
     * and privateArn; logout clears the whole file, and apply writes it asynchronously.
     */
    private void saveRequiredAuthData(String username, String password, String resellerID) {
        SharedPreferences.Editor ed = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        ed.putString("username", username);
        ed.putString("password", password);
        ed.putString("reseller", resellerID);
        ed.apply();
    }

    /**
     * This method will minimise the View's size to the required height
     */
    public void minimiseView() {
        // Does nothing until the view has layout params, that is, until it has been added to a
        // parent.
        if (getLayoutParams() != null) {
            // The minimised height is viewHeight divided by 1.4 and truncated; for example 1400
            // gives 1000. If the height already matches, the method returns and triggers no
            // relayout.
            if (getLayoutParams().height == (int) (viewHeight / 1.4)) {
                return;
            }
            Log.d(TAG, "minimiseView: ");
            // The parent is resized as well, so the view is not left inside a container that keeps
            // the full height.
            if (getParent() != null && getParent() instanceof ViewGroup && ((ViewGroup) getParent()).getLayoutParams() != null) {
                ((ViewGroup) getParent()).getLayoutParams().height = (int) (viewHeight / 1.4);
                getParent().requestLayout();
            }
            getLayoutParams().height = (int) (viewHeight / 1.4);
            requestLayout();
        }
    }

    /**
     * This method will optimise the View to the full available height
     */
    public void optimiseView() {
        // Restores the full stored height to the parent and to this view, and does nothing if the
        // height is already viewHeight or there are no layout params yet.
        if (getLayoutParams() != null) {
            if (getLayoutParams().height == viewHeight) {
                return;
            }
            Log.d(TAG, "optimiseView: ");
            if (getParent() != null && getParent() instanceof ViewGroup && ((ViewGroup) getParent()).getLayoutParams() != null) {
                ((ViewGroup) getParent()).getLayoutParams().height = viewHeight;
                getParent().requestLayout();
            }
            getLayoutParams().height = viewHeight;
            requestLayout();
        }
    }

    /**
     * This method is expanding the chat users window of the slide in component
     */
    public void showInsideChat() {
        Log.d(TAG, "showInsideChat: ");
        // The flag is set before animating, so isChatVisible reports the new state even while the
        // animation runs.
        isVisible = true;
        if (animator != null) {
            animator.show(orientation);
        }
        // Listeners get View.VISIBLE here and View.GONE from hideInsideChat.
        if (onVisibilityChangedCallback != null) {
            onVisibilityChangedCallback.onChange(View.VISIBLE);
        }
    }

    /**
     * This method is collapsing/hiding the chat users window of the slide in component
     */
    public void hideInsideChat() {
        Log.d(TAG, "hideInsideChat: ");
        isVisible = false;
        if (animator != null) {
            // Passes the stored width and height, which are both 0 until the first layout or an
            // explicit setWidth or setHeight.
            animator.hide(orientation, viewWidth, viewHeight);
        }
        if (onVisibilityChangedCallback != null) {
            onVisibilityChangedCallback.onChange(View.GONE);
        }
    }

    /**
     * Getter for the visibility of the chat users window of the view
     *
     * @return a boolean value specifying if the window is active and visible
     */
    public boolean isChatVisible() {
        return isVisible;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        mContext = context;
        // The layout is attached directly to this FrameLayout, so every findViewById below
        // searches the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_inside_chat, this, true);

        // Any value that is not positive makes showProgress show the default loading text.
        showProgress(-1);

        recyclerUsers = findViewById(R.id.users_recycler);
        container = findViewById(R.id.container);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);

        // The app bar starts collapsed, without animation.
        appBarLayout.setExpanded(false, false);

        EmojiEditText searchEditText = findViewById(R.id.search_et);
        Button clearSearch = findViewById(R.id.search_clear);
        // This runs during construction, before any listener can be set, so only the animator
        // reacts here.
        showInsideChat();

        final SearchUserHandler searchUserHandler = new SearchUserHandler(searchEditText, clearSearch, recyclerUsers, userData.getId());
        // BOTTOM is the default but no swipe listener is attached here; setPullOrientation returns
        // early when the value is unchanged, so only a switch to LEFT, or back to BOTTOM after
        // that, installs a touch listener.
        orientation = BOTTOM;
        // Every time populateUsers installs a new adapter, this hook rebinds the search handler
        // and refreshes the unread badges of the new adapter.
        RecyclerView.LayoutManager specialLayoutManager = new LinearLayoutManager(context) {
            @Override
            public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
                super.onAdapterChanged(oldAdapter, newAdapter);
                searchUserHandler.adapterChanged();
                if (userAdapter != null) {
                    userAdapter.setUnread();
                }
            }
        };

        ((LinearLayoutManager) specialLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        ((LinearLayoutManager) specialLayoutManager).setStackFromEnd(true);
        ((LinearLayoutManager) specialLayoutManager).setReverseLayout(true);

        // Horizontal and reversed, so item 0 is laid out at the end edge of the strip rather than
        // the start.
        recyclerUsers.setLayoutManager(specialLayoutManager);
        Log.d(TAG, "init: ");
    }

    private void populateViews(boolean registerEndpoint, @Nullable String channelID, @Nullable User user) {
        Log.d(TAG, "populateViews: ");
        // Nothing can load without the reseller ARN, so the call is repeated every 500 ms until
        // getResellerARN has stored one; the channel and user wait in this closure until then.
        if (TextUtils.isEmpty(reseller_arn)) {
            // Retry until the reseller ARN is known; after 20 attempts fetch it again
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopulateViewsCounter++;
                    // On the 21st poll, about 10.5 s in, the cached ARN is cleared, the counter is
                    // reset and the ARN is requested again; polling still continues below.
                    if (mPopulateViewsCounter > 20) {
                        SharedPreferences.Editor ed = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                        ed.putString("reseller_arn", null).apply();
                        removeCallbacks(this);
                        mPopulateViewsCounter = 0;
                        getResellerARN(mResellerId, mAppToken);
                    }
                    // Each retry passes true for registerEndpoint, whatever the first call passed.
                    populateViews(true, channelID, user);
                }
            }, 500);
            return;
        } else {
            // The channel is recorded only once the ARN is known, so initLoad sees the requested
            // channel.
            channel_id = channelID;
        }
        // An endpoint is created only if one is requested and none is stored yet; success and
        // error both continue to initLoad, so loading never waits on registration, but subscribe
        // skips its work while the endpoint ARN is empty.
        if (registerEndpoint && TextUtils.isEmpty(AWSKeyManagerSingletone.getInstance().getEndpointARN())) {
            AWSKeyManagerSingletone.getInstance().getEndPointTask(new AWSCreateEndpointTask.CreateEndpointCallback() {
                @Override
                public void success(String endpointArn) {
                    initLoad(user);
                }

                @Override
                public void error() {
                    initLoad(user);
                }
            });
        } else {
            initLoad(user);
        }
    }

    private void initLoad(User user) {
        Log.d(TAG, "initLoad: ");
        // Subscribes the private user topic first; with removeAll false, any reseller topic
        // subscriptions are dropped once the user topic answers.
        subscribeTask(USER_TOPIC + this.userData.getId(), false);
        populateUsers();
        // An explicit user takes priority over the channel: a pending chat opens instead of
        // comments.
        if (user != null) {
            showChat(user);
        } else {
            if (channel_id != null) {
                showComments(true);
            }
        }
        // Runs right after the requests are queued, so the progress panel is hidden before the
        // partner list actually arrives.
        hideProgress();
    }

    private void showComments(boolean hasView) {
        Log.d(TAG, "showComments: ");
        // If hasView is true, a fresh comments view is always built; if false, the existing one is
        // reused and a new one is built only when none exists.
        if (hasView || commentsView == null) {
            // The old view is detached from its parent before being replaced, so the container
            // never holds two comment views.
            if (commentsView != null && commentsView.getParent() != null) {
                ((ViewGroup) commentsView.getParent()).removeView(commentsView);
                commentsView = null;
            }
            commentsView = new CommentsView(mContext);
            commentsView.populateViews(reseller_arn, channel_id, userData, new CommentsView.ViewInteractionCallback() {
                @Override
                public void openChat(User user) {
                    showChat(user);
                }
            });
        }
        // With removeAll true the new subscription goes through subscribe's public branch, which
        // first drops every subscription containing the channel prefix; switching from channel a
        // to b thus leaves only b.
        subscribeTask(CHANNEL_TOPIC + channel_id, true);
        showViewInContainer(commentsView);
    }

    private void populateUsers() {
        Log.d(TAG, "populateUsers: ");
        // Cleared on every attempt, so any thread waiting in showChat keeps waiting through the
        // retries.
        isChatLoadFailed = false;
        if (chatUsers == null) {
            chatUsers = new LinkedList<>();
        }
        UserChatTask userChatTask = new UserChatTask(mContext, new UserChatTask.UserTaskInterface() {
            @Override
            public void onResponse(List<Chat> chats) {
                // The list is refilled in place, so the adapter and getActiveUsers keep working on
                // the same list object.
                chatUsers.clear();
                if (chats != null) {
                    for (Chat chat : chats) {
                        for (User user : chat.getUsers()) {
                            // Skips null users, null ids and the signed-in user. Each kept user is
                            // tagged with its chat's id; if User.equals matches them, a partner in
                            // several chats is added once, from the first chat that lists them.
                            if (user != null && user.getId() != null && !user.getId().equals(userData.getId())) {
                                user.setChatId(chat.getId());
                                if (!chatUsers.contains(user)) {
                                    chatUsers.add(user);
                                }
                            }
                        }
                    }
                }
                // A new adapter is made for each response; installing it fires the layout
                // manager's onAdapterChanged hook set up in init.
                userAdapter = new UserAdapter(chatUsers, mContext, new RecyclerListener() {
                    @Override
                    public void onItemClick(View view, int position, Object item) {
                        if (!isChatVisible()) {
                            showInsideChat();
                        }
                        showChat((User) item);
                    }

                    @Override
                    public void fetchData(SNSMessage message) {
                    }
                });

                recyclerUsers.setAdapter(userAdapter);
                //noinspection ConstantConditions
                recyclerUsers.getAdapter().notifyDataSetChanged();
                // Releases any showChat thread that is waiting for the list.
                isChatLoaded = true;
                // Adds the channel's active users to the list, or, with no channel, only marks who
                // is active.
                getActiveUsers(channel_id);
            }

            @Override
            public void onError(VolleyError error) {
                // Up to 10 retries are made; after that the failed flag makes waiting showChat
                // threads give up without opening a chat, and the strip is hidden.
                if (counter < 10) {
                    populateUsers();
                    counter++;
                } else {
                    isChatLoadFailed = true;
                    hideInsideChat();
                }
            }
        });
        userChatTask.getUsers(mRequestQueue, userData.getId());
    }

    private void getActiveUsers(final String channelId) {
        Log.d(TAG, "getActiveUsers: ");
        ActiveUserTask activeUserTask = new ActiveUserTask(new ActiveUserTask.UserTaskInterface() {
            @Override
            public void onResponse(List<ActiveUser> activeUsersList) {
                if (activeUsersList != null) {
                    // Works in two phases: with a channel id, valid active users who are not self
                    // and not yet listed are appended and pushed to the adapter; the method then
                    // calls itself with null, which only sets the active markers.
                    if (TextUtils.isEmpty(channelId)) {
                        if (userAdapter != null) {
                            userAdapter.setActive(activeUsersList);
                        }
                    } else {
                        for (ActiveUser aU : activeUsersList) {
                            User user = new User(aU);
                            if (BaseUtils.validateUser(user) && !user.getId().equals(userData.getId()) && !chatUsers.contains(user) && !user.equals(userData)) {
                                chatUsers.add(user);
                            }
                        }
                        if (userAdapter != null) {
                            userAdapter.setData(chatUsers);
                        }
                        getActiveUsers(null);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request is sent again at once with the same channel id.
                getActiveUsers(channelId);
            }
        });
        activeUserTask.getUsers(mRequestQueue, mAppToken, channelId);
    }

    private void showChat(@NonNull final User user) {
        Log.d(TAG, "showChat: ");
        // A chat needs the partner list to find an existing chat id, so when the list is not
        // loaded yet, a background thread polls the load flags every 500 ms.
        if (!isChatLoaded) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "populateViews: while");
                    while (!isChatLoaded && !isChatLoadFailed) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // createChat touches views, so it is posted to the main looper; if the load
                    // failed instead, the request is dropped.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isChatLoaded) {
                                createChat(user);
                            }
                            mHandler.removeCallbacks(this);
                        }
                    });
                }
            }).start();
        } else {
            createChat(user);
        }
    }

    private void createChat(User user) {
        Log.d(TAG, "createChat: ");
        // A user without a chat id is looked up through BaseUtils.chatExists, and the result
        // replaces the argument, so a chat found in the loaded list is reused rather than created
        // again.
        if (TextUtils.isEmpty(user.getChatId())) {
            user = BaseUtils.chatExists(chatUsers, user);
        }
        // A chat id means the chat view opens at once; no id means the server must create the chat
        // first.
        if (!TextUtils.isEmpty(user.getChatId())) {
            createChatView(user);
        } else {
            registerChat(user);
        }
    }

    private void registerChat(final User chatUser) {
        Log.d(TAG, "registerChat: ");
        CreateChatTask createChatTask = new CreateChatTask(mContext, new CreateChatTask.CreateTaskInterface() {
            @Override
            public void onResponse(Chat chat) {
                // Stores the new chat id on the same user object, so a later createChat for that
                // object skips registration.
                chatUser.setChatId(chat.getId());
                createChatView(chatUser);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        // The new chat always has exactly two members, the signed-in user first.
        createChatTask.createChatTask(Arrays.asList(userData, chatUser));
    }

    private void createChatView(@NonNull User user) {
        Log.d(TAG, "createChatView: ");
        // Clears the stored unread flag for this partner, and refreshes the badges only if
        // something was actually removed.
        if (Storage.removeUnreadMessage(mContext, user)) {
            userAdapter.setUnread();
        }
        chatView = new ChatView(mContext);
        chatView.populateViews(reseller_arn, userData, user, new ChatView.OnBackPressedCallback() {
            @Override
            public void chatViewBackPressed() {
                // Going back discards this chat view, and a new one is built the next time a chat
                // opens.
                chatView = null;
                container.removeAllViews();
                // With a channel, control returns to comments, rebuilt if changeChannelId marked
                // them stale; without one, the host gets the inside_chat broadcast with an
                // onBackPressed extra and decides what to do.
                if (!TextUtils.isEmpty(channel_id)) {
                    showComments(commentsNeedsUpdate);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(InsideChatView.this.getContext().getString(R.string.inside_chat));
                    intent.putExtra("onBackPressed", "");
                    mContext.sendBroadcast(intent);
                }
            }
        });

        showViewInContainer(chatView);
    }

    private void showViewInContainer(View view) {
        try {
            // The keyboard is hidden using the root view, falling back to the container if that
            // throws.
            BaseUtils.hideKeyboard(mContext, InsideChatView.super.getRootView());
        } catch (Exception e) {
            BaseUtils.hideKeyboard(mContext, container);
            e.printStackTrace();
        }
        Log.d(TAG, "showViewInContainer: ");
        // The container shows one child at a time: the first child is removed before the new view
        // is added.
        if (container.getChildCount() > 0) {
            View oldView = container.getChildAt(0);
            container.removeView(oldView);
        }
        try {
            // addView throws IllegalStateException when the view still has another parent; that
            // case is caught and logged, not thrown.
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeTask(final String topic, final boolean removeAll) {
        Log.d(TAG, "subscribeTask: ");
        // Turns the topic name into an ARN on the server, then subscribes it on a background
        // thread.
        ARNTask arnTask = new ARNTask(mContext, new ARNTask.ARNTaskInterface() {
            @Override
            public void onResponse(ARN arn) {
                subscribe(arn.getArn(), removeAll);
                // For the private topic, any subscription containing the reseller prefix is
                // dropped after the subscribe thread starts; the two run at the same time.
                if (!removeAll) {
                    Set<String> aSubscriptions = AWSManager.getSubscriptions(mContext);
                    if (aSubscriptions != null) {
                        for (String subscription : aSubscriptions) {
                            if (subscription.contains(DIRECT_MESSAGE_TOPIC)) {
                                AWSManager.unSubscribeToSNSTopic(subscription, mContext);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // If the private topic cannot be resolved, the reseller topic's ARN is subscribed
                // instead; a failed channel lookup is simply retried.
                if (!removeAll) {
                    subscribe(reseller_arn, false);
                } else {
                    subscribeTask(topic, true);
                }
            }
        });
        arnTask.getARN(topic, mRequestQueue);
    }

    private void subscribe(final String arn, final boolean isPublic) {
        Log.d(TAG, "subscribe: ");
        // The subscription calls run off the main thread, and nothing happens when no endpoint ARN
        // is stored yet.
        Thread subscribe = new Thread(new Runnable() {
            @Override
            public void run() {
                //noinspection ConstantConditions
                if (!TextUtils.isEmpty(AWSKeyManagerSingletone.getInstance().getEndpointARN())) {
                    if (isPublic) {
                        // Old channel subscriptions are removed before the new one is made, so
                        // cleanup cannot remove the new subscription.
                        cleanup(true);
                        channelARN = AWSManager.subscribeToSNSTopic(arn, AWSKeyManagerSingletone.getInstance().getEndpointARN(), mContext);
                    } else {
                        SharedPreferences.Editor ed = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                        // The private subscription's ARN is saved under privateArn, and
                        // cleanup(false) then makes sure the user or reseller topics are in a
                        // consistent state.
                        ed.putString(PRIVATE_ARN, AWSManager.subscribeToSNSTopic(arn, AWSKeyManagerSingletone.getInstance().getEndpointARN(), mContext)).apply();
                        cleanup(false);
                    }
                }
            }
        });
        subscribe.start();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow: ");
        super.onAttachedToWindow();
        // The host is told the panel is attached through the inside_chat action with attached set
        // to true; onDetachedFromWindow sends false.
        Intent intent = new Intent();
        intent.putExtra("attached", true);
        intent.setAction(getContext().getString(R.string.inside_chat));
        mContext.sendBroadcast(intent);
        // The receiver is created only once per attachment and is not exported, so only broadcasts
        // from this app reach it.
        if (broadcastNotificationReceiver == null) {
            broadcastNotificationReceiver = createHandler();
            if (mContext != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getContext().getString(R.string.notification_received));
                ContextCompat.registerReceiver(mContext, broadcastNotificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }

        // A one-time layout listener copies the parent's size into the stored width and height and
        // into this view's layout params; the parent must be a View.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewHeight = ((View) getParent()).getHeight();
                viewWidth = ((View) getParent()).getWidth();
                getLayoutParams().height = viewHeight;
                getLayoutParams().width = viewWidth;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        Intent intent = new Intent();
        intent.putExtra("attached", false);
        intent.setAction(getContext().getString(R.string.inside_chat));
        mContext.sendBroadcast(intent);
        // Unregistered and set to null, so the next attach registers a fresh receiver.
        if (broadcastNotificationReceiver != null) {
            mContext.unregisterReceiver(broadcastNotificationReceiver);
            broadcastNotificationReceiver = null;
        }
    }

    /**
     * This method will cleanup the view from the connection to the public channel and will resubscribe to chat topics only if needed
     *
     * @param fullClean boolean value specifying if the public topic subscription is to be removed
     */
    public void cleanup(boolean fullClean) {
        // Matching is by substring. When fullClean is true, every subscription containing the
        // channel prefix is removed. If the set is null, nothing changes.
        Set<String> aSubscriptions = AWSManager.getSubscriptions(mContext);
        boolean hasSubscriptionWithUsr = false;
        boolean hasSubscriptionWithDm_ = false;
        if (aSubscriptions != null) {
            for (String subscription : aSubscriptions) {
                if (subscription.contains(USER_TOPIC)) {
                    hasSubscriptionWithUsr = true;
                }
                if (subscription.contains(DIRECT_MESSAGE_TOPIC)) {
                    hasSubscriptionWithDm_ = true;
                }
                if (fullClean) {
                    if (subscription.contains(CHANNEL_TOPIC)) {
                        AWSManager.unSubscribeToSNSTopic(subscription, mContext);
                    }
                }
            }
            // With neither a user nor a reseller subscription, the user topic is subscribed again.
            // With both, the reseller ones are dropped, so {usr_5, dm_r} becomes {usr_5}. A lone
            // dm_r is kept.
            if (!hasSubscriptionWithUsr && !hasSubscriptionWithDm_) {
                subscribeTask(USER_TOPIC + this.userData.getId(), false);
            } else {
                if (hasSubscriptionWithUsr && hasSubscriptionWithDm_) {
                    for (String subscription : aSubscriptions) {
                        if (subscription.contains(DIRECT_MESSAGE_TOPIC)) {
                            AWSManager.unSubscribeToSNSTopic(subscription, mContext);
                        }
                    }
                }
            }
        }
    }

    private void getResellerARN(String resellerID, String appToken) {
        Log.d(TAG, "getResellerARN: ");
        // The cached value is read even when it is null, which keeps populateViews polling until
        // the network answer arrives.
        reseller_arn = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).getString("reseller_arn", null);
        if (!TextUtils.isEmpty(reseller_arn)) {
            populateViews(true, null, null);
        } else {
            ARNTask arnTask = new ARNTask(mContext, new ARNTask.ARNTaskInterface() {
                @Override
                public void onResponse(ARN arn) {
                    SharedPreferences.Editor ed = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    // The ARN is cached before loading starts, so later instances skip this
                    // request.
                    ed.putString("reseller_arn", arn.getArn()).apply();
                    reseller_arn = arn.getArn();
                    populateViews(true, null, null);
                }

                @Override
                public void onError(VolleyError error) {
                    // A failed request is sent again right away.
                    getResellerARN(resellerID, appToken);
                }
            });
            // The reseller ARN is the ARN of the topic formed from the reseller prefix and the
            // reseller id; subscribeTask also falls back to it.
            arnTask.getARN(DIRECT_MESSAGE_TOPIC + resellerID, mRequestQueue);
        }

    }

    /**
     * This method will subscribe the user to the desired channel existing as a topic on the server
     *
     * @param channelId the id of the channel that should be joined
     */
    public void changeChannelId(@NonNull String channelId) {
        Log.d(TAG, "changeChannelId: ");
        this.channel_id = channelId;
        // While a chat is open the comments view is not touched; the flag makes the chat's back
        // button rebuild it for the new channel.
        if (chatView != null && chatView.isAttached()) {
            this.commentsNeedsUpdate = true;
        } else {
            // Without an open chat, the whole load runs again without endpoint registration: the
            // user topic, the partner list and then the comments.
            populateViews(false, channelId, null);
        }
    }

    /**
     * This method will open a chat window with the user provided
     *
     * @param user The User object model
     */
    public void openChat(@NonNull User user) {
        Log.d(TAG, "openChat: ");
        // Reloads the partner list before opening the chat, so the chat id lookup works on fresh
        // data.
        populateViews(false, channel_id, user);
    }

    /**
     * This callback will be notified when the chat user list is changing visibility
     *
     * @param callBack OnVisibilityChangeListener callback
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener callBack) {
        Log.d(TAG, "setOnVisibilityChangeListener: ");
        // The callback is also stored directly, because show and hide call it themselves in
        // addition to passing it to the new animator.
        onVisibilityChangedCallback = callBack;
        animator = new Animator(mContext, this, callBack);
    }

    /**
     * Method used to set the height of this view on the general view (Activity view)
     *
     * @param height integer of the height value to be set on this view
     */
    public void setHeight(int height) {
        Log.d(TAG, "setHeight: ");
        // Zero leaves the stored value unchanged; the stored value is then applied to the layout
        // params if they exist, so setHeight(0) after layout re-applies the parent height.
        if (height != 0) {
            viewHeight = height;
        }
        if (getLayoutParams() != null) {
            getLayoutParams().height = viewHeight;
        }
    }

    /**
     * Method used to set the width of this view on the general view (Activity view)
     *
     * @param width integer value of the width that will be set
     */
    public void setWidth(int width) {
        Log.d(TAG, "setWidth: ");
        if (width != 0) {
            viewWidth = width;
        }
        if (getLayoutParams() != null) {
            getLayoutParams().width = viewWidth;
        }
    }

    /**
     * Method used to set the pull orientation of the view
     *
     * @param orientation integer value of both horizontal and vertical orientation:
     *                    - InsideChatView.BOTTOM
     *                    - InsideChatView.LEFT
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setPullOrientation(int orientation) {
        Log.d(TAG, "setPullOrientation: ");
        if (this.orientation == orientation) {
            return;
        }
        // The visibility is captured before the switch, so the panel can be put back in the same
        // state on the new axis.
        boolean isVisible = isChatVisible();
        this.orientation = orientation;
        if (orientation == BOTTOM) {
            // Clears any offset left on the other axis by the previous orientation's animation.
            if (getTranslationX() != 0) {
                setTranslationX(0);
            }
            OnBottomSwipeTouchListener bottomSwipeListener = new OnBottomSwipeTouchListener(mContext, this) {
                public void onSwipeTop() {
                    super.onSwipeTop();
                    showInsideChat();
                }

                public void onSwipeBottom() {
                    super.onSwipeBottom();
                    hideInsideChat();
                }
            };
            recyclerUsers.setOnTouchListener(bottomSwipeListener);
        } else {
            if (orientation == LEFT) {
                if (getTranslationY() != 0) {
                    setTranslationY(0);
                }
                OnLeftSwipeTouchListener leftSwipeTouchListener = new OnLeftSwipeTouchListener(mContext, this) {
                    public void onSwipeRight() {
                        super.onSwipeRight();
                        showInsideChat();
                    }

                    public void onSwipeLeft() {
                        super.onSwipeLeft();
                        hideInsideChat();
                    }
                };
                recyclerUsers.setOnTouchListener(leftSwipeTouchListener);
                // For LEFT, show or hide runs again so the animator positions the panel along the
                // new axis; the BOTTOM branch does not do this.
                if (isVisible) {
                    showInsideChat();
                } else {
                    hideInsideChat();
                }
            }
        }
    }

    private BroadcastNotificationReceiver createHandler() {
        Log.d(TAG, "createHandler: ");
        return new BroadcastNotificationReceiver(new BroadcastNotificationReceiver.BroadcastNotificationReceiverCallback() {
            @Override
            public void onReceive(Intent intent) {
                // An openChat extra carries a User as JSON and opens that chat; any other intent
                // must carry a msg extra with an SNSMessage as JSON.
                if (intent.hasExtra("openChat")) {
                    //noinspection ConstantConditions
                    openChat(new Gson().fromJson(intent.getStringExtra("openChat"), User.class));
                } else {
                    String string = intent.getStringExtra("msg");
                    SNSMessage message = new Gson().fromJson(string, SNSMessage.class);
                    if (!BaseUtils.validateSNSMessage(message)) {
                        return;
                    }
                    // This is the user's own message echoed back: with a channel topic it confirms
                    // a comment, otherwise it confirms a chat message.
                    if (message.getFromId().equals(userData.getId())) {
                        if (otherTopicsValidator(message, false)) {
                            if (commentsView != null) {
                                commentsView.delivered(message);
                            }
                        } else {
                            // A private echo while any reseller topic subscription remains
                            // re-subscribes the user topic, which drops those subscriptions; the
                            // break makes this happen at most once per message.
                            Set<String> aSubscriptions = AWSManager.getSubscriptions(mContext);
                            if (aSubscriptions != null) {
                                for (String subscription : aSubscriptions) {
                                    if (subscription.contains(DIRECT_MESSAGE_TOPIC)) {
                                        subscribeTask(USER_TOPIC + InsideChatView.this.userData.getId(), false);
                                        break;
                                    }
                                }

                            }
                            if (chatView != null) {
                                chatView.delivered(message);
                            }
                        }
                    } else if (message.getTo() != null && message.getTo().size() > 0 && !TextUtils.isEmpty(message.getTo().get(0)) && otherTopicsValidator(message, true)) {
                        Set<String> aSubscriptions = AWSManager.getSubscriptions(mContext);
                        if (aSubscriptions != null) {
                            for (String subscription : aSubscriptions) {
                                if (subscription.contains(DIRECT_MESSAGE_TOPIC)) {
                                    subscribeTask(USER_TOPIC + InsideChatView.this.userData.getId(), false);
                                    break;
                                }
                            }

                        }
                        if (chatView != null) {
                            // Messages with several recipients are ignored while a chat is open.
                            if (message.getTo().size() > 1) {
                                return;
                            }
                            // Only the open chat's partner gets the message added live; messages
                            // from anyone else are stored as unread and shown as badges.
                            if (chatView.sameUser(message.getFromId())) {
                                chatView.addMessage(message);
                            } else {
                                Storage.setUserUnreadMessages(mContext, new User(message));
                                if (userAdapter != null) {
                                    userAdapter.setUnread();
                                }
                            }
                        } else {
                            Storage.setUserUnreadMessages(mContext, new User(message));
                            if (userAdapter != null) {
                                userAdapter.setUnread();
                            }
                        }
                    } else {
                        // Anything else counts only if it has a channel topic, and it is added as
                        // a comment when the comments view exists.
                        if (otherTopicsValidator(message, false)) {
                            if (commentsView != null) {
                                commentsView.addComment(message);
                            }
                        }
                    }
                }
            }
        });
    }

    private boolean otherTopicsValidator(SNSMessage message, boolean isPrivate) {
        if (message == null) {
            return false;
        }
        List<String> otherTopics = message.getOtherTopics();
        // A null or empty topic list is never valid. For example, ["ch_12"] passes the public
        // check and fails the private one.
        if (otherTopics != null && otherTopics.size() != 0) {
            if (isPrivate) {
                for (String string : otherTopics) {
                    if (string.startsWith(USER_TOPIC) || string.startsWith(DIRECT_MESSAGE_TOPIC)) {
                        return true;
                    }
                }
            } else {
                for (String string : otherTopics) {
                    if (string.startsWith(CHANNEL_TOPIC)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This method will logout the user from all realtime chat references.
     */
    public void logout() {
        Log.d(TAG, "logout: ");
        // Runs off the main thread: it drops every subscription and then clears the whole
        // preferences file, including the login data, reseller_arn and privateArn.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> aSubscriptions = AWSManager.getSubscriptions(mContext);
                if (aSubscriptions != null) {
                    for (String string : aSubscriptions) {
                        AWSManager.unSubscribeToSNSTopic(string, mContext);
                    }
                }
                SharedPreferences.Editor ed = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                ed.clear().apply();
            }
        });
        thread.start();
    }

    /**
     * Removes bitmaps from memory cache that refer to the url provided
     *
     * @param url The url of the image which creates its memory/disk representation
     */
    public void clearImageFromCache(String url) {
        //noinspection ConstantConditions
        ImageLoader.getInstance(getContext()).removeImageFromCache(url);
    }

    private void showProgress(int i) {
        // A positive value is used as a string resource id; an invalid id throws, which is caught
        // and logged. Any other value shows the default loading text.
        if (i > 0) {
            try {
                ((TextView) findViewById(R.id.chat_progress_tv)).setText(getContext().getString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((TextView) findViewById(R.id.chat_progress_tv)).setText(getContext().getString(R.string.loading));
        }
        findViewById(R.id.chat_progress).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // The default text is restored before hiding, so the next showProgress with no id starts
        // from "loading".
        if (findViewById(R.id.chat_progress).getVisibility() != View.GONE) {
            ((TextView) findViewById(R.id.chat_progress_tv)).setText(getContext().getString(R.string.loading));
        }
        findViewById(R.id.chat_progress).setVisibility(View.GONE);
    }
}
