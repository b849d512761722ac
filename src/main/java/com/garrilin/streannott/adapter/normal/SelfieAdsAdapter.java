/*
 * Adapter that binds each SelfieAdDTO to a grid cell with a preview image and three buttons. Play
 * opens SelfieAdsPlayerActivity with the video URL, share sends the URL through the system
 * chooser, and download queues the video with the system DownloadManager. The host activity serves
 * as the Context for inflating, starting activities, toasts and system services. Cells are reused
 * through a ViewHolder stored as the view's tag, so every bind resets the image and replaces all
 * three click listeners.
 */
package com.garrilin.streannott.adapter.normal;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.user.SelfieAdDTO;
import com.garrilin.streannott.selfie_ads.SelfieAdsPlayerActivity;

/**
 * Grid of the user's selfie ads. Each cell shows the preview image and lets the user play, share
 * or download the video. A download is reported by the host's ACTION_DOWNLOAD_COMPLETE receiver.
 */
public class SelfieAdsAdapter extends ArrayAdapter<SelfieAdDTO> {

    /**
     * Play and share start activities from this object without FLAG_ACTIVITY_NEW_TASK, which is
     * why it must be an Activity.
     */
    private final Activity activity;

    /**
     * callbackManager is the one the host forwards its activity results to, for a Facebook share
     * dialog; that dialog's library (facebook-share) is not on the build, so sharing goes through
     * the system share sheet and the manager is not used.
     */
    public SelfieAdsAdapter(Activity activity, CallbackManager callbackManager) {
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelfieAdDTO item = getItem(position);
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_selfie_ads, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A reused cell may still have a load pending for its previous item. Cancelling that load
        // and clearing the drawable stops the old image from appearing, and leaves the cell blank
        // when this item has no usable URL.
        Picasso.get().cancelRequest(holder.item_selfie_ad_image);
        holder.item_selfie_ad_image.setImageDrawable(null);
        // Only strings containing "http" are loaded, which covers https too; a null image or any
        // other value leaves the cell empty.
        if (item.getImage() != null && item.getImage().contains("http")) {
            Picasso.get().load(item.getImage()).into(holder.item_selfie_ad_image);
        }

        // The listeners are set again on each bind, so a reused cell acts on the item it now
        // shows, captured here as the final item.
        holder.item_selfie_ad_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SelfieAdsPlayerActivity.class);
                // The URL is passed without the "http" check that share and download apply.
                intent.putExtra("intentSelfieAdURL", item.getUrl());
                activity.startActivity(intent);
            }
        });

        holder.item_selfie_ad_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(item);
            }
        });

        holder.item_selfie_ad_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(item);
            }
        });

        return view;
    }

    private void share(SelfieAdDTO item) {
        // This is the same check as in download: a null URL, or one without "http", only shows the
        // not-found toast.
        if (item.getUrl() == null || !item.getUrl().contains("http")) {
            Toast.makeText(activity, activity.getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        // The plain text type with the URL as EXTRA_TEXT shares the link, not the video file, so
        // the chooser offers any app that accepts text.
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, item.getUrl());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via)));
    }

    /**
     * Saves the video in the public Downloads folder as "<id>.mp4".
     */
    private void download(SelfieAdDTO item) {
        if (item.getUrl() == null || !item.getUrl().contains("http")) {
            Toast.makeText(activity, activity.getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is the ad id plus ".mp4", so id 42 gives "42.mp4".
        String fileName = item.getId() + ".mp4";
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once and the system service does the transfer. The notification stays
        // visible after completion, and the toast below only means the request was queued.
        dm.enqueue(new DownloadManager.Request(Uri.parse(item.getUrl()))
                .setTitle(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
        Toast.makeText(activity, activity.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
    }

    /**
     * The four views are found once per inflated cell, so getView skips findViewById for reused
     * cells.
     */
    public static class ViewHolder {
        private final ImageView item_selfie_ad_image;
        private final ImageView item_selfie_ad_play;
        private final ImageView item_selfie_ad_share;
        private final ImageView item_selfie_ad_download;

        public ViewHolder(View view) {
            item_selfie_ad_image = (ImageView) view.findViewById(R.id.item_selfie_ad_image);
            item_selfie_ad_play = (ImageView) view.findViewById(R.id.item_selfie_ad_play);
            item_selfie_ad_share = (ImageView) view.findViewById(R.id.item_selfie_ad_share);
            item_selfie_ad_download = (ImageView) view.findViewById(R.id.item_selfie_ad_download);
        }
    }

}
