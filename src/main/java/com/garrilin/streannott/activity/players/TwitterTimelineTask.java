/*
 * Fetches a page of up to 150 home-timeline tweets in the background and fills the activity's
 * Twitter list with them on the main thread. A long press on a tweet opens a retweet confirmation.
 * The activity's client is created lazily on first use, on the background thread. Any failure is
 * logged and yields null, and the list and progress bar are then left as they were.
 */
package com.garrilin.streannott.activity.players;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.TwitterAdapter;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;

import twitter4j.Paging;
import twitter4j.ResponseList;

class TwitterTimelineTask extends AsyncTask<Void, Void, ResponseList<twitter4j.Status>> {

    final LivePlayerWithAdsActivity activity;

    TwitterTimelineTask(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected twitter4j.ResponseList<twitter4j.Status> doInBackground(Void... params) {

        try {
            // Creates the shared client on this background thread when it is missing, so the first
            // fetch also pays the setup cost.
            if (activity.twitter == null) {
                activity.initTwitterVariables();
            }
            Paging paging = new Paging();
            paging.setCount(150);
            return activity.twitter.getHomeTimeline(paging);
        } catch (Exception e){
            Logger.logError("witterStatuses", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(twitter4j.ResponseList<twitter4j.Status> statuses) {
        if (statuses != null) {
            Logger.log("onPostExecute statuses " +statuses.size() + " LivePlayerActivity.this " + activity);
            TwitterAdapter adapter = new TwitterAdapter(activity, activity.twitterHashtagClickedInterface);
            adapter.addAll(statuses);
            activity.player_right_twitter_listview.setAdapter(adapter);
           activity. player_right_twitter_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the adapter at the pressed position, which holds the
                    // fetched Status objects.
                    final twitter4j.Status status = (twitter4j.Status) parent.getItemAtPosition(position);
                    final AlertDialog dialog = Helper.showAreYouSureDialog(activity, activity.getString(R.string.retweet_title), activity.getString(R.string.retweet_text) +
                            " " + status.getUser().getScreenName() + "?");
                    // Replacing the positive button's listener makes a tap retweet and then
                    // dismiss the dialog itself.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        activity.retweetStatus(status);
                        dialog.dismiss();
                    });
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // The progress bar is hidden only after a successful fetch.
            if (activity.player_right_twitter_progress_bar != null) {
                activity.player_right_twitter_progress_bar.setVisibility(View.GONE);
            }
        }
        super.onPostExecute(statuses);
    }
}
