/*
 * Shows a compact cast controller with the current media's title, subtitle, thumbnail, play or
 * pause button and progress, all read from MediaLauncherSingleton. The controller is visible only
 * while CastStateMachineSingleton reports CONNECTED. onCreateView inflates the layout, and init
 * finds the views, wires the click handlers, sets the starting state and registers four observers
 * that keep the views current. onDetach removes those observers from the singletons, and onAttach
 * registers any that already exist again.
 */
package com.garrilin.streannott.samsungcast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvomex.imageloader.ImageLoader;
import com.garrilin.streannott.R;

public class SamsungCastMiniControllerFragment extends Fragment {

    private ImageView cast;
    private LinearLayout container_all;
    private ImageView ff;
    private ImageView pause;
    private ImageView play;
    private ImageView rewind;
    private TextView subtitle_view;
    private TextView title_view;
    private ImageView icon;
    /**
     * The observer instances are kept in fields so that the same objects can be removed in
     * createObservers and onDetach and registered again in onAttach.
     */
    private CastStateObserver castStateMachineObserver;
    private OnProgressStateObserver onProgressUpdateObserver;
    private OnStreamingStartedObserver onStreamingStartedObserver;
    private OnPlayerStateChangedObserver onPlayerStateObserver;
    private ImageLoader mImageLoader;
    /**
     * Application context set in onCreate and passed to every MediaLauncherSingleton lookup and to
     * the image loader. It stays null if getContext() returned null at that point.
     */
    private Context mContext;
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getContext() != null){
            // Using the application context means that nothing handed to the singletons or the
            // loader is tied to the hosting activity.
            mContext = getContext().getApplicationContext();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return init(inflater.inflate(R.layout.fragment_samsung_cast_mini_controller, container, false));
    }

    /**
     * finds the views
     */
    private View init(View view){
        // The order matters here. The loader and every view must exist before setOnClickListeners,
        // setViews and createObservers run, because all three dereference them.
        mImageLoader = new ImageLoader(mContext);
        rewind = (ImageView) view.findViewById(R.id.rewind);
        play = (ImageView) view.findViewById(R.id.play);
        pause = (ImageView) view.findViewById(R.id.pause);
        ff = (ImageView) view.findViewById(R.id.ff);
        cast = (ImageView) view.findViewById(R.id.cast);
        icon = (ImageView) view.findViewById(R.id.icon);
        progress = (ProgressBar) view.findViewById(R.id.progress);

        container_all = (LinearLayout) view.findViewById(R.id.container_all);
        title_view = (TextView) view.findViewById(R.id.title_view);
        subtitle_view = (TextView) view.findViewById(R.id.subtitle_view);

        setOnClickListeners();
        setViews();
        createObservers();
        return view;
    }

    private void setViews(){
        // This step only hides the controller. When already connected, the container keeps its
        // layout visibility until the cast observer next fires.
        if(CastStateMachineSingleton.getInstance().getCurrentCastState() != CastStates.CONNECTED){
            container_all.setVisibility(View.GONE);
        }

        setTitlesAndImages();

        // The playing flag picks which of pause, play or the progress bar is shown (see
        // setPlayButtons).
        setPlayButtons(MediaLauncherSingleton.getInstance(mContext).isVideoPlayerPlaying());
    }

    private void createObservers(){
        // Observers from an earlier view of this fragment are removed first, so that an old set
        // pointing at discarded views is not left registered alongside the new one.
        if (castStateMachineObserver != null) CastStateMachineSingleton.getInstance().removeObserver(castStateMachineObserver);
        if (onProgressUpdateObserver != null) MediaLauncherSingleton.getInstance(mContext).removeObserver(onProgressUpdateObserver);
        if (onStreamingStartedObserver != null) MediaLauncherSingleton.getInstance(mContext).removeObserver(onStreamingStartedObserver);
        if(onPlayerStateObserver != null)  MediaLauncherSingleton.getInstance(mContext).removeObserver(onPlayerStateObserver);
        onPlayerStateObserver = new OnPlayerStateChangedObserver() {
            @Override
            public void onStateChanged(@Nullable Boolean isPlaying) {
                setPlayButtons(isPlaying);
            }
        };
        MediaLauncherSingleton.getInstance(mContext).registerObserver(onPlayerStateObserver);

        castStateMachineObserver = new CastStateObserver() {
            @Override
            public void onCastStatusChange(CastStates state) {

                // Any state other than CONNECTED hides the whole controller.
                if(state == CastStates.CONNECTED){
                    container_all.setVisibility(View.VISIBLE);
                }else{
                    container_all.setVisibility(View.GONE);
                }
            }
        };
        CastStateMachineSingleton.getInstance().registerObserver(castStateMachineObserver);

        onProgressUpdateObserver = new OnProgressStateObserver() {
            @Override
            public void onProgressUpdated(int progressValue, int max) {
                // Max is set before progress because ProgressBar clamps the progress to the
                // current max. For example, a value of 90 with max 120 would be cut down if the
                // old max were 60.
                progress.setMax(max);
                progress.setProgress(progressValue);
            }
        };
        MediaLauncherSingleton.getInstance(mContext).registerObserver(onProgressUpdateObserver);

        onStreamingStartedObserver = new OnStreamingStartedObserver() {
            @Override
            public void onStreamingStarted() {
                // A new stream replaces the title, subtitle and thumbnail.
                setTitlesAndImages();
            }
        };
        MediaLauncherSingleton.getInstance(mContext).registerObserver(onStreamingStartedObserver);
    }

    /**
     * set the onclick listeners
     */
    private void setOnClickListeners(){
        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeks 30000 back from the current progress, so 45000 becomes 15000. The value is
                // not clamped here.
                MediaLauncherSingleton.getInstance(mContext).seekTo(MediaLauncherSingleton.getInstance(mContext).getCurrentProgress() - 30000);
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaLauncherSingleton.getInstance(mContext).play();
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaLauncherSingleton.getInstance(mContext).pause();
            }
        });

        ff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeks 30000 forward, so 45000 becomes 75000.
                MediaLauncherSingleton.getInstance(mContext).seekTo(MediaLauncherSingleton.getInstance(mContext).getCurrentProgress() + 30000);
            }
        });

        cast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null service the dialog falls back to the launcher's service. With a null
                // TVSearch, disconnecting does not stop discovery.
                SamsungCastUtil.displayConnectedDeviceInfo(getContext(), null, null);
            }
        });
    }

    /**
     * Three-way state. A null value hides both buttons and shows only the progress bar, true shows
     * only pause, and false shows only play, so exactly one of the three is visible after each
     * call.
     */
    private void setPlayButtons(Boolean playing){

        if(playing == null){

            pause.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else if(playing){

            pause.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        } else{

            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
    }

    private void setTitlesAndImages(){
        title_view.setText(MediaLauncherSingleton.getInstance(mContext).getTitle());
        subtitle_view.setText(MediaLauncherSingleton.getInstance(mContext).getSubtitle());

        // The thumbnail is loaded into the icon through the image loader.
        mImageLoader.setImage(icon, MediaLauncherSingleton.getInstance(mContext).getThumbnail());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On the first attach these fields are still null, so nothing is registered here;
        // createObservers registers them once the view is created.
        if (castStateMachineObserver != null)  CastStateMachineSingleton.getInstance().registerObserver(castStateMachineObserver);
        if (onProgressUpdateObserver != null)  MediaLauncherSingleton.getInstance(mContext).registerObserver(onProgressUpdateObserver);
        if (onStreamingStartedObserver != null) MediaLauncherSingleton.getInstance(mContext).registerObserver(onStreamingStartedObserver);
        if(onPlayerStateObserver != null) MediaLauncherSingleton.getInstance(mContext).registerObserver(onPlayerStateObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // All four observers are unregistered, so the singletons stop calling into this fragment's
        // views after detach.
        if (castStateMachineObserver != null) CastStateMachineSingleton.getInstance().removeObserver(castStateMachineObserver);
        if (onProgressUpdateObserver != null) MediaLauncherSingleton.getInstance(mContext).removeObserver(onProgressUpdateObserver);
        if (onStreamingStartedObserver != null) MediaLauncherSingleton.getInstance(mContext).removeObserver(onStreamingStartedObserver);
        if(onPlayerStateObserver != null)  MediaLauncherSingleton.getInstance(mContext).removeObserver(onPlayerStateObserver);
    }
}
