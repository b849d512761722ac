/*
 * Shows a small video or radio player in a system overlay window that floats over other apps. The
 * user can drag it, swipe it away, or tap it to reopen the content in LivePlayerWithAdsActivity.
 * onAttach picks the path. It stops early and reports a stream end on a set-top box, when overlay
 * permission is missing, or when no display size can be read. Otherwise it either rehosts a Player
 * passed in through setPlayer, or builds a new one from the arguments, the reseller's featured
 * content, the last played item or the first channel. Both paths end in addViewToWindowManager,
 * which sizes and places the window, adds it, registers a close receiver and installs drag and tap
 * handling. closePlayer undoes all of this through the shared player, windowManager and
 * layout-param fields.
 */
package com.garrilin.streannott.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.zalvomex.exo2player.Player;
import com.zalvomex.exo2player.PlayerListener;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.receivers.CloseFloatReceiver;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.Constants;

public class FloatingPlayerFragment extends Fragment {
    public static final String TAG = FloatingPlayerFragment.class.getSimpleName();

    /**
     * The player shown in the overlay. It is either handed in through setPlayer before attach or
     * inflated in showFloatingPlayer, and every listener and closePlayer acts on this field.
     */
    private Player player;
    /**
     * Taken from the application context in addViewToWindowManager. The drag handlers and
     * closePlayer reuse it, so it stays null until a view has been added.
     */
    private WindowManager windowManager;
    /**
     * The one set of overlay layout params for the window. The drag handlers change its x and y in
     * place and pass it back to updateViewLayout, so the window keeps its last dragged position.
     */
    private WindowManager.LayoutParams mWindowManagerLayoutParams;

    /**
     * Stream address from the arguments or the featured content. When it is empty,
     * showFloatingPlayer falls back to the last played item.
     */
    private Uri uri;
    /**
     * Screen width in pixels, read by getDisplaySize. It must be set before any size is computed,
     * because every width and height is derived from it.
     */
    private int displayWidth;
    /**
     * Container inside the fragment layout into which part_floating_player is inflated.
     */
    private FrameLayout wrapper;
    private Radio radio;
    private Channel channel;
    private VideoOnDemand vod;
    /**
     * One of "fromChannels", "fromRadio", "fromVod" or, as read back in clickOnFloatingPlayer,
     * "fromInsideLive". It is stored with the content so that a tap can pick the matching intent.
     */
    private String type;

    /**
     * Listens for the close-float broadcast while the overlay is shown. It is registered in
     * showView and unregistered and cleared in closePlayer.
     */
    private CloseFloatReceiver receiver;

    /**
     * Must be called before the fragment attaches, because onAttach only checks this field to
     * choose between rehosting an existing player and building a new one.
     */
    public void setPlayer(Player exoPlayer) {
        this.player = exoPlayer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_floating_player, container, false);

        wrapper = view.findViewById(R.id.float_wrapper);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Each early exit stops any given player and sends the stream-end request, so an ended
        // session is reported even though no overlay appears.
        try {
            if (Helper.checkIfSTB(context)) {
                if (player != null) {
                    player.stop();
                }
                RetrofitTasks.sendStreamEndRequest();
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                if (player != null) {
                    player.stop();
                }
                RetrofitTasks.sendStreamEndRequest();
                return;
            }

            // The size has to be read now, while an activity is still available, because all the
            // overlay sizes are computed from displayWidth.
            if (!getDisplaySize()) {
                if (player != null) {
                    player.stop();
                }
                RetrofitTasks.sendStreamEndRequest();
                return;
            }

            // Set before any view is built, so the catch below resets it to false if any later
            // step throws.
            AppController.isFloatingPlaying = true;

            if (player != null) {
                setExistingPlayer();
                // Arguments are cleared after use so that a later attach cannot replay the same
                // content.
                if(getArguments()!=null) {
                    getArguments().clear();
                }
            } else {
                // getArgs fills the content fields, then createContent may replace them with
                // featured content if nothing was passed, then showFloatingPlayer resolves the
                // final stream. This order matters because each step reads the fields the one
                // before it set.
                getArgs();
                createContent();
                showFloatingPlayer();
                if(getArguments()!=null) {
                    getArguments().clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppController.isFloatingPlaying = false;
            if (player != null) {
                player.stop();
            }
            RetrofitTasks.sendStreamEndRequest();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setExistingPlayer() {
        if (getContext() != null) {
            FrameLayout viewGroup = new FrameLayout(getContext());
            viewGroup.setClickable(true);
            player.getPlayerView().addOnTouchListener(null);
            // The params are stored in the field before the window is added, so
            // addViewToWindowManager reuses them rather than building new ones.
            mWindowManagerLayoutParams = getWindowManagerLayoutParams();
            viewGroup.setLayoutParams(mWindowManagerLayoutParams);
            // A view can have only one parent, so it must be detached from its current screen
            // before it can be added to the overlay container.
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            player.cancelSplit();
            player.setUseController(false);
            viewGroup.addView(player);
            viewGroup.addView(createCloseBtn(getContext()));
            addViewToWindowManager(viewGroup);
            // Playback resumes at once in the overlay, with no controller shown.
            player.getPlayer().setPlayWhenReady(true);
        } else {
            player.stop();
            RetrofitTasks.sendStreamEndRequest();
        }
    }

    /**
     * Reads the current activity's display width into displayWidth. It returns false when the
     * fragment has no activity or the lookup throws, and onAttach then gives up.
     */
    private boolean getDisplaySize() {
        try {
            if (getActivity() != null) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                displayWidth = size.x;
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * When getArgs left no content, this may replace the defaults with the reseller's featured
     * content. That happens only if the featured item has a type and either nothing was played
     * before or the reseller does not start from continue watching. The item is also stored as the
     * floating content, so a tap can reopen it.
     */
    private void createContent(){
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        FeaturedContentDTO featuredContentDTO = null;
        boolean continueWatching = false;

        if(resellerDTO!=null){
            featuredContentDTO = resellerDTO.getContentForFloatingPlayer();
            continueWatching = resellerDTO.isStartWithContentFromContinueWatching();
        }

        // For example, with no arguments, a featured "radio" item and continue watching off,
        // radio, uri and type are filled here and showFloatingPlayer uses this uri.
        if(vod == null && radio == null && channel == null && featuredContentDTO!=null && featuredContentDTO.getType()!=null && (SharedPreferencesHelper.getLastPlayedType() == null || !continueWatching)){

            switch (featuredContentDTO.getType()) {
                case "channel":
                    channel = new Channel(featuredContentDTO);
                    uri = Uri.parse(ConnectionHelper.getChannelURL(channel.getId()));
                    type = "fromChannels";
                    break;
                case "radio":
                    radio = new Radio(featuredContentDTO);
                    uri = Uri.parse(ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                    type = "fromRadio";
                    break;
                case "vod":
                    vod = new VideoOnDemand(featuredContentDTO);
                    uri = Uri.parse(ConnectionHelper.getVodURL(vod.getId()));
                    type = "fromVod";
            }
            // a tap reopens this content in the full player
            SharedPreferencesHelper.putFloatingPlayerContent(channel != null ? channel : radio != null ? radio : vod);
            SharedPreferencesHelper.putFloatingPlayerContentType(type);
        }
    }

    /**
     * Reads the stream url, the type and the matching content from the arguments. Content is
     * stored as JSON under a key equal to the type. With no arguments it reports a stream end and
     * returns with the fields unset, and createContent and showFloatingPlayer still run
     * afterwards.
     */
    private void getArgs() {
        Bundle args = getArguments();
        if (args == null) {
            if (player != null) {
                player.stop();
            }
            RetrofitTasks.sendStreamEndRequest();
            return;
        }

        try {
            // Any failure while parsing clears uri and type, so showFloatingPlayer then falls back
            // to the last played item.
            uri = Uri.parse(args.getString("url"));
            type = args.getString("type");

            if (type != null) {
                switch (type) {
                    case "fromChannels":
                        channel = new Gson().fromJson(args.getString("fromChannels"), Channel.class);
                        break;
                    case "fromRadio":
                        radio = new Gson().fromJson(args.getString("fromRadio"), Radio.class);
                        break;
                    case "fromVod":
                        vod = new Gson().fromJson(args.getString("fromVod"), VideoOnDemand.class);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
            type = "";
        }
    }

    /**
     * Settles on a stream address, inflates a new player, starts playback and hands the view to
     * addViewToWindowManager. If no address and no channel can be found, it returns without
     * showing anything.
     */
    private void showFloatingPlayer() {

        Uri streamUrl = null;
        // This local channel hides the field of the same name. Below, "channel" means the fallback
        // channel and "this.channel" means the one from the arguments or featured content.
        Channel channel = null;

        // A non-empty uri wins, and whichever content field is set is stored for the tap handler.
        if(uri!=null && uri.toString().length()>0){
            streamUrl = uri;
            SharedPreferencesHelper.putFloatingPlayerContent(this.channel != null ? this.channel : radio != null ? radio : vod);
            SharedPreferencesHelper.putFloatingPlayerContentType(type);
        }else{
            if("5806a36b2cdc30eb9619f678".equals("586fc3562cdc897f7a5f0bb8")){
                channel = new Channel(SharedPreferencesHelper.getChannelById("589a42b597386cd11579df1c"));
            }

            // Fallback order is the last played channel, radio or vod, then the first channel.
            // Each choice writes both content and type to preferences before any url is built.
            Class lastPlayedType = SharedPreferencesHelper.getLastPlayedType();
            if(lastPlayedType==Channel.class){
                channel = (Channel) SharedPreferencesHelper.getLastPlayedChannel(Channel.class);
                SharedPreferencesHelper.putFloatingPlayerContent(channel);
                type = "fromChannels";
                if(channel!=null){
                    streamUrl = Uri.parse(ConnectionHelper.getChannelURL(channel.getId()));
                }
            }else if(lastPlayedType==Radio.class){
                radio = (Radio) SharedPreferencesHelper.getLastPlayedChannel(Radio.class);
                SharedPreferencesHelper.putFloatingPlayerContent(radio);
                type = "fromRadio";
                if(radio!=null){
                    streamUrl = Uri.parse(ConnectionHelper.getRadioURL(radio.getId(),radio.getExternalStreamType()));
                }
            }else if(lastPlayedType==VideoOnDemand.class){
                vod = (VideoOnDemand) SharedPreferencesHelper.getLastPlayedChannel(VideoOnDemand.class);
                SharedPreferencesHelper.putFloatingPlayerContent(vod);
                type = "fromVod";
                if(vod!=null){
                    streamUrl = Uri.parse(ConnectionHelper.getVodURL(vod.getId()));
                }
            }

            // Neither a last played item with a url nor a fallback channel was found, so the first
            // stored channel is used.
            if(channel ==null && streamUrl == null) {
                channel = SharedPreferencesHelper.getFirstChannel();
                SharedPreferencesHelper.putFloatingPlayerContent(channel);
                type = "fromChannels";
            }
            SharedPreferencesHelper.putFloatingPlayerContentType(type);
            // With nothing at all to play, it returns before any view is inflated, and no overlay
            // appears.
            if (channel == null && streamUrl == null)
                return;

            if(streamUrl == null){
                streamUrl = Uri.parse(ConnectionHelper.getChannelURL(channel.getId()));
            }
        }

        // The final address is passed through ConnectionHelper.generateURL, starting at position 0
        // with the device and current connection type.
        Uri blackoutURI = ConnectionHelper.generateURL(streamUrl, 0L, SharedPreferencesHelper.getDevice(), ConnectionHelper.getConnectionType(AppController.getInstance()), AppController.getInstance());
        
        Logger.log("FloatingPlayerFragment uri: " + blackoutURI.toString());

        // Inflating with wrapper as root attaches the layout to it, and the result is what goes
        // into the overlay window.
        View view = getLayoutInflater().inflate(R.layout.part_floating_player, wrapper);

        player = view.findViewById(R.id.exo_player_floating_player_v2);
        player.setUseController(false);
        setPlayerListener(player);

        ImageView imageView = view.findViewById(R.id.exo_player_floating_radio_background);

        // The image is chosen with the fragment-level channel first, then vod, then radio. Empty
        // strings are passed when none exists.
        String image = this.channel != null ? this.channel.getImage() : (vod != null ? vod.getImage() : (radio != null ? radio.getImage() : null));
        player.play( blackoutURI, image != null ? image : "", image != null ? image : "", true);
        player.getPlayer().setPlayWhenReady(true);

        // The radio background starts hidden and is shown below only for radio content.
        imageView.setVisibility(View.GONE);

        // A fallback channel forces the channel type, so radio artwork is not shown for it.
        String streamType = null;
        if(channel!=null){
            streamType = "fromChannels";
        }else {
            streamType = type;
        }

        // Sizes the view to the overlay size, so the view and the window params match.
        view.setLayoutParams(new ViewGroup.LayoutParams(getFloatingPlayerWidth(), getFloatingPlayerHeight()));
        TextView closeButton = createCloseBtn(view.getContext());
        ViewGroup constraintRelativeLayoutMainWrapper = view.findViewById(R.id.part_floating_player_wrapper);
        constraintRelativeLayoutMainWrapper.addView(closeButton);

        // Radio has no picture, so a still image is shown: the radio's player image if it is
        // non-blank, otherwise the app launcher icon.
        if (streamType != null && streamType.equals("fromRadio") && radio != null) {
            if (radio.getImagePlayer() != null && radio.getImagePlayer().trim().length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                Picasso.get().load(radio.getImagePlayer().trim()).into(imageView);
            } else {
                imageView.setVisibility(View.VISIBLE);
                Picasso.get().load(R.mipmap.ic_launcher).into(imageView);
            }
        }

        addViewToWindowManager(view);
    }

    /**
     * Adds the view as a new window using the shared params, then starts listening for the
     * close-float action so another part of the app can dismiss the overlay. If adding fails,
     * everything is torn down through closePlayer. Nothing happens while either argument is null.
     */
    private void showView(final View viewToShow) {
        if (viewToShow != null && mWindowManagerLayoutParams != null) {
            try {
                windowManager.addView(viewToShow, mWindowManagerLayoutParams);
                receiver = new CloseFloatReceiver((context, intent) -> closePlayer());
                IntentFilter filter = new IntentFilter();
                filter.addAction(AppController.getInstance().getString(R.string.close_float_action));
                AppController.getInstance().registerReceiver(receiver, filter);
            } catch (Exception e) {
                closePlayer();
            }
        }
    }

    /**
     * Shuts down in a set order: mute, pause, stop, release the ExoPlayer, report the stream end,
     * remove the window that holds the player, then drop the receiver. With no player, or if any
     * step throws, the process is ended. The floating flag is cleared at the end.
     */
    public void closePlayer() {
        try {
            if (player != null) {
                Logger.log("exoFloatingPlayerManager stopPreview ");
                Logger.log("exoFloatingPlayerManager releasePlayers ");
                player.getPlayer().setVolume(0f);
                player.getPlayer().setPlayWhenReady(false);
                player.stop();
                player.getPlayer().release();
                RetrofitTasks.sendStreamEndRequest();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && windowManager != null
                        && player.getParent() != null) {
                    // The window removed is the player's direct parent, which is the container
                    // added to the window manager in setExistingPlayer.
                    windowManager.removeView((View) player.getParent());
                }
                // The receiver is cleared after unregistering, so a second call does not
                // unregister it twice.
                if (receiver != null) {
                    AppController.getInstance().unregisterReceiver(receiver);
                    receiver = null;
                }
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        } catch (Exception e) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        AppController.isFloatingPlaying = false;
    }

    /**
     * Closes the overlay first, then rebuilds the content from preferences, because closePlayer
     * has released the player and the fields can no longer be relied on. Each launch adds
     * FLAG_ACTIVITY_NEW_TASK because it starts from the application context, not from an activity.
     */
    private void clickOnFloatingPlayer() {
        closePlayer();
        String floatingPlayerContent = SharedPreferencesHelper.getFloatingPlayerContent();
        String floatingPlayerContentType = SharedPreferencesHelper.getFloatingPlayerContentType();
        switch (floatingPlayerContentType) {
            case "fromChannels":
                Channel channel = new Gson().fromJson(floatingPlayerContent, Channel.class);
                if(channel!=null){
                    // Channels use the activity's own intent factory, while radio and vod build
                    // their extras by hand, including a freshly built stream URL.
                    Intent intent = LivePlayerWithAdsActivity.getIntent(AppController.getInstance(), channel);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppController.getInstance().startActivity(intent);
                }
                break;
            case "fromRadio":
                Radio radio = new Gson().fromJson(floatingPlayerContent, Radio.class);
                if(radio!=null){
                    Intent intent = new Intent(AppController.getInstance(), LivePlayerWithAdsActivity.class);
                    intent.putExtra("from", "fromRadio");
                    intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                    intent.putExtra("intentRadio", radio);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppController.getInstance().startActivity(intent);
                }
                break;
            case "fromVod":
                VideoOnDemand vod = new Gson().fromJson(floatingPlayerContent, VideoOnDemand.class);

                Intent intent = new Intent(AppController.getInstance(), LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromVod");
                intent.putExtra("intentVod", vod);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", ConnectionHelper.getVodURL(vod.getId()));
                AppController.getInstance().startActivity(intent);
                break;
            case "fromInsideLive":
                // The stored uri string is passed as the streaming id. Nothing launches when the
                // uri is empty.
                if(uri!=null && uri.toString().length()>0){
                    Intent livePlayerIntent = new Intent(AppController.getInstance().getApplicationContext(), LivePlayerWithAdsActivity.class);
                    livePlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    livePlayerIntent.putExtra("from", "fromInsideLive");
                    livePlayerIntent.putExtra("intentStreamingID", uri.toString());
                    AppController.getInstance().startActivity(livePlayerIntent);
                }
                break;
        }
    }

    /**
     * Makes the overlay draggable and turns taps into either an open or a close. ACTION_DOWN
     * records the start point, ACTION_MOVE moves the window, and ACTION_UP tells taps from drags.
     * The click listener set at the end handles a single tap by reopening the content in the full
     * player.
     */
    private void setOnTouchListener(final WindowManager.LayoutParams param, final View view) {
        view.setOnClickListener(v -> closePlayer());

        view.setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw touch position at ACTION_DOWN. Each move is measured against
            // these, not against the previous event.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long initialDownTime;
            // Created on the first short tap and never reset. From then on, every short tap counts
            // as a second tap and closes the player.
            private Handler handler;
            private Runnable runnable;

            // Delay in milliseconds before a single tap is acted on. A second tap inside it
            // cancels the click.
            private static final int DBL_CLICK_DURATION = 500;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = param.x;
                        initialY = param.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        initialDownTime = System.currentTimeMillis();
                        // A negative start x is clamped to 0, so the first move starts from the
                        // window's edge offset.
                        if (initialX < 0) {
                            initialX = 0;
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        // A press counts as a tap only if it began less than
                        // Constants.MAX_DOWN_TIME ms before release. Longer presses are treated as
                        // drags.
                        boolean isClickOrDbl = initialDownTime > System.currentTimeMillis() - Constants.MAX_DOWN_TIME;

                        if (isClickOrDbl) {
                            float xDiff = initialTouchX - event.getRawX();
                            float yDiff = initialTouchY - event.getRawY();
                            //The check for Xdiff <10 && YDiff< 10 because sometime elements moves a little while clicking.
                            if (yDiff < 0) {
                                yDiff *= -1;
                            }
                            if (xDiff < 0) {
                                xDiff *= -1;
                            }

                            // For example, a release 4 px right and 3 px up from the press counts
                            // as a tap. A 12 px slide does not.
                            if (yDiff < 10 && xDiff < 10) {
                                if (handler == null) {
                                    handler = new Handler();
                                    // performClick fires the click listener, which is
                                    // clickOnFloatingPlayer, after the delay unless a second tap
                                    // cancels it first.
                                    runnable = v::performClick;
                                    handler.postDelayed(runnable, DBL_CLICK_DURATION);
                                } else {
                                    handler.removeCallbacks(runnable);
                                    closePlayer();
                                }
                            }
                        }

                        // Returning false on release means the view does not consume this event.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // The move direction depends on the reseller's position setting, because
                        // the window's gravity, and so the meaning of x and y, differs between the
                        // two placements.
                        if(SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition()!=null && SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition().equals("top_center")){
                            moveTopCenter(view, param, initialTouchX, initialTouchY, initialX, initialY, event);
                        }else{
                            moveBottomRight(view, param, initialTouchX, initialTouchY, initialX, initialY, event);
                        }
                        return true;
                    default:
                        break;
                }

                return false;
            }
        });

        view.setOnClickListener(v -> clickOnFloatingPlayer());
    }

    /**
     * With TOP and CENTER_HORIZONTAL gravity, x and y grow in the finger's direction, so the drag
     * delta is added. When the finger comes within a fifth of the player width of the left screen
     * edge (e.g. 79 px for a 396 px player), touch is disabled, the view slides out over 500 ms
     * and is then closed.
     */
    private void moveTopCenter(View view, WindowManager.LayoutParams param, float initialTouchX, float initialTouchY, int initialX, int initialY, MotionEvent event) {
        try {
            param.x = initialX + (int) (event.getRawX() - initialTouchX);
            param.y = initialY + (int) (event.getRawY() - initialTouchY);
            windowManager.updateViewLayout(view, param);
            // Touch is removed before the animation so no further moves can update a window that
            // is about to be closed.
            if (event.getRawX() < getFloatingPlayerWidth() / 5) {
                view.setOnTouchListener(null);
                view.animate().translationX(-getFloatingPlayerWidth()).setDuration(500).start();
                view.postDelayed(this::closePlayer, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With BOTTOM and END gravity, x and y are offsets from the right and bottom edges, so the
     * drag delta is subtracted to follow the finger. The dismiss threshold is half the player
     * width from the left edge, e.g. 198 px for a 396 px player.
     */
    private void moveBottomRight(View view, WindowManager.LayoutParams param, float initialTouchX, float initialTouchY, int initialX, int initialY, MotionEvent event) {
        try {
            param.x = initialX - (int) (event.getRawX() - initialTouchX);
            param.y = initialY - (int) (event.getRawY() - initialTouchY);
            windowManager.updateViewLayout(view, param);
            if (event.getRawX() < getFloatingPlayerWidth() / 2) {
                view.setOnTouchListener(null);
                view.animate().translationX(-getFloatingPlayerWidth()).setDuration(500).start();
                view.postDelayed(this::closePlayer, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any playback error or the end of the stream closes the overlay. The other callbacks are left
     * empty.
     */
    private void setPlayerListener(Player player) {

        player.setListener(new PlayerListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                closePlayer();
            }

            @Override
            public void onPlayerIdle() {

            }

            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerComplete() {
               closePlayer();
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });
    }


    /**
     * Finishes the overlay setup. It builds the params if setExistingPlayer did not, places the
     * window below the action bar at the top centre or in the bottom-end corner, stops playback
     * when the view leaves its window, then shows the view and adds touch handling. showView must
     * run before setOnTouchListener, because dragging calls updateViewLayout, which only works on
     * a view already added.
     */
    private void addViewToWindowManager(View view) {
        Context appCtx = AppController.getInstance().getApplicationContext();
        windowManager = (WindowManager) appCtx.getSystemService(Context.WINDOW_SERVICE);
        int actionBarHeight = 0;
        if (windowManager != null) {
            if (mWindowManagerLayoutParams == null) {
                mWindowManagerLayoutParams = getWindowManagerLayoutParams();
            }
            TypedValue tv = new TypedValue();
            // The action bar height is read from the theme, so a top-centre overlay sits just
            // below a standard action bar. It stays 0 if the attribute does not resolve.
            if (appCtx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }

            if(SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition()!=null && SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition().equals("top_center")){
                mWindowManagerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                mWindowManagerLayoutParams.y = actionBarHeight;
            }else{
                mWindowManagerLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            }
        } else {
            closePlayer();
        }

        // Stops the player whenever the view is detached from its window, for example when
        // closePlayer removes the overlay.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (player != null) {
                    player.stop();
                }
            }
        });

        // The same error and completion handling as setPlayerListener, applied here too so the
        // rehosted player from setExistingPlayer also closes on error or at the end.
        player.setListener(new PlayerListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                 closePlayer();
            }

            @Override
            public void onPlayerIdle() {

            }

            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerComplete() {
                closePlayer();
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });

        showView(view);
        setOnTouchListener(mWindowManagerLayoutParams, view);
    }

    /**
     * Builds a small "x" label placed at the top end of its FrameLayout parent. Tapping it closes
     * the player. Text size is in sp and padding in pixels.
     */
    private TextView createCloseBtn(Context context) {
        TextView closeBtn = new TextView(context);
        closeBtn.setText("x");
        closeBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setTextSize(15);
        closeBtn.setOnClickListener(view -> closePlayer());
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.END;
        closeBtn.setLayoutParams(textLayoutParams);
        closeBtn.setPadding(10, 0, 10, 5);

        return closeBtn;
    }

    /**
     * The overlay width in pixels. Without a reseller size it is half the screen width, or a third
     * in landscape. With a reseller size it is that percentage, minus one percent of itself. For
     * example, with 1080 px and a size of 40, 1080/100 = 10, so 10×40 = 400, and 400 − 4 = 396.
     */
    private int getFloatingPlayerWidth() {
        int w = displayWidth / 2;
        int set = SharedPreferencesHelper.getFullReseller().getFloatingPlayerSize();
        if(set >0){
            int value = displayWidth / 100;
            w = value * set;
            w = w - w /100;
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = displayWidth / 3;
        }
        return w;
    }

    private int getFloatingPlayerHeight() {
        // Keeps a 16:9 ratio using integer division. For example, 396/16 = 24, and 24×9 = 216.
        return (getFloatingPlayerWidth() / 16) * 9;
    }

    /**
     * Below API 26 the overlay uses TYPE_PHONE; from API 26 it must use TYPE_APPLICATION_OVERLAY.
     * In both cases the window is not focusable, so keys and input still reach the app behind it,
     * and the screen stays on. FLAG_NOT_TOUCH_MODAL is set only before API 26, and
     * FLAG_SHOW_WHEN_LOCKED only from API 26.
     */
    private WindowManager.LayoutParams getWindowManagerLayoutParams() {
        int w = getFloatingPlayerWidth();
        int h = getFloatingPlayerHeight();

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                new WindowManager.LayoutParams(w, h, WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        , PixelFormat.TRANSLUCENT)
                :
                new WindowManager.LayoutParams(w, h,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        , PixelFormat.TRANSLUCENT);
    }
}
