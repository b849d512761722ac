/*
 * Configures the Cast framework for the app. getCastOptions reads the receiver application id from
 * string resources and attaches media options that use the nested image picker, no media
 * notification, and ExpandedControlsActivity as the expanded controller. The framework calls
 * getCastOptions to get these settings, and calls the picker whenever it needs artwork for a media
 * item.
 */
package com.garrilin.streannott.chromecast;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;
import com.garrilin.streannott.R;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    private static final String TAG = "CastOptionsProvider";

    @Override
    public CastOptions getCastOptions(Context context) {

        // Passing null for the notification options means the framework shows no media
        // notification during cast sessions.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ImagePickerImpl())
                .setNotificationOptions(null)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.chromecast_application_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No extra session providers are supplied, so only the default Cast session is available.
        return null;
    }

    /**
     * Chooses one image from the metadata's image list, based on the kind of image the framework
     * asks for.
     */
    private static class ImagePickerImpl extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, @NonNull ImageHints type) {
            Log.d(TAG, "onPickImage MediaMetadata is null:" + (mediaMetadata != null));

            // Returns null when there is no metadata or it carries no images, so no artwork is
            // shown. With a single image, that image serves every type. With a list such as
            // [poster, backdrop, extra], only the first two can ever be returned, and extra is
            // never picked.
            if ((mediaMetadata != null) && mediaMetadata.hasImages()) {
                Log.d(TAG, "onPickImage MediaMetadata hasImages: " + mediaMetadata.getImages().size());

                List<WebImage> images =  mediaMetadata.getImages();

                if(images.size() == 1){
                    return images.get(0);
                }else{
                    // the media route controller dialog background takes the first image, every other type the second
                    if(type.getType() == ImagePicker.IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND){
                        return images.get(0);
                    }else{
                        return images.get(1);
                    }
                }
            } else {
                return null;
            }
        }
    }
}
