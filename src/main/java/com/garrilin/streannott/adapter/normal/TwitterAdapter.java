package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;

import twitter4j.HashtagEntity;
import twitter4j.Status;

/**
 * The player's Twitter panel: one row per tweet with the author's picture, name and @handle and
 * the tweet text, whose hashtags can be tapped.
 */
public class TwitterAdapter extends ArrayAdapter<Status> {

    private final Context context;
    private final HashtagClickedInterface hashtagClickedInterface;

    /**
     * @param hashtagClickedInterface told about tapped hashtags; may be null, then hashtags are
     *                                plain text.
     */
    public TwitterAdapter(Context context, HashtagClickedInterface hashtagClickedInterface) {
        super(context, 0);
        this.context = context;
        this.hashtagClickedInterface = hashtagClickedInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Status status = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_twitter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item_twitter_name.setText(status.getUser().getName());
        holder.item_twitter_screen_name.setText("@" + status.getUser().getScreenName());
        Picasso.get().load(status.getUser().getProfileImageURLHttps()).into(holder.item_twitter_image);
        holder.item_twitter_text.setText(linkHashtags(status));

        return convertView;
    }

    /**
     * Makes each "#tag" of the tweet's hashtag entities a link that reports the tag, without the
     * "#", to hashtagClickedInterface.
     */
    private CharSequence linkHashtags(Status status) {
        String text = status.getText();
        if (hashtagClickedInterface == null || status.getHashtagEntities() == null) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int from = 0;
        for (HashtagEntity hashtag : status.getHashtagEntities()) {
            final String tag = hashtag.getText();
            int start = text.indexOf("#" + tag, from);
            if (start < 0) {
                continue;
            }
            int end = start + tag.length() + 1;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    hashtagClickedInterface.onHashtagClicked(tag);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end;
        }
        return spannable;
    }

    public interface HashtagClickedInterface {
        void onHashtagClicked(String hashtag);
    }

    public static class ViewHolder {
        private final ImageView item_twitter_image;
        private final TextView item_twitter_name;
        private final TextView item_twitter_screen_name;
        private final TextView item_twitter_text;

        public ViewHolder(View view) {
            item_twitter_image = (ImageView) view.findViewById(R.id.item_twitter_image);
            item_twitter_name = (TextView) view.findViewById(R.id.item_twitter_name);
            item_twitter_screen_name = (TextView) view.findViewById(R.id.item_twitter_screen_name);
            item_twitter_text = (TextView) view.findViewById(R.id.item_twitter_text);
            item_twitter_text.setMovementMethod(LinkMovementMethod.getInstance());
            // setMovementMethod makes the text clickable and focusable. Undone so that touches
            // outside a hashtag still reach the list row and its long press (retweet).
            item_twitter_text.setClickable(false);
            item_twitter_text.setLongClickable(false);
            item_twitter_text.setFocusable(false);
        }
    }
}
