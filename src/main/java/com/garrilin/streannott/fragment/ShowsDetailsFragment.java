/*
 * Shows the details of one show: title, description, image, ratings, a season picker, the current
 * season's episodes, a buy or play button and a share button. The show is passed to newInstance
 * and kept only in a field, and onCreateView draws everything from it. Picking a season calls
 * populateEposides, which swaps the episode adapter, sizes the list to fit every row and records
 * shownSeason. The play button and episode taps both go through playEpisode. A priced show that
 * has not been bought gets a button to the web checkout instead.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.recycler.EpisodesAdapter;
import com.garrilin.streannott.adapter.recycler.ItemClickInterface;
import com.garrilin.streannott.adapter.recycler.SeasonsAdapter;
import com.garrilin.streannott.model.content.Season;
import com.garrilin.streannott.model.content.Show;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class ShowsDetailsFragment extends Fragment {

	private View rootView;
	private BackHandledFragment selectedFragment;
	private TextView show_details_title;
	private TextView show_description;
	private ImageView show_imdb_rating_image;
	private TextView show_imdb_rating;
	private Button show_buy_btn;
	private ImageView show_details_player_image;
	private ImageView show_details_player_play_image;
	private TextView show_content_rating;
    private ImageView show_share_button;
	/**
	 * Held per instance rather than stored in arguments. Each instance shows the show passed to
	 * its own newInstance call.
	 */
	private Show selectedShow;

	private RecyclerView show_details_seasons_recycler_view;
	private RelativeLayout show_details_seasons_wrapper;
	private RecyclerView show_details_episodes_recycler_view;

	private SurfaceView show_details_player_video_view;
	/**
	 * The season whose episodes are on screen; the play button starts this season's first episode.
	 */
	private Season shownSeason;
	private View main_menu_fragment;

	public static ShowsDetailsFragment newInstance(Show show) {
		ShowsDetailsFragment f = new ShowsDetailsFragment();
		f.selectedShow = show;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is reused when the fragment's view is re-created, so init and populateScreen
		// run again on the same views.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_show_details, container, false);
		}

		init(rootView);

		if (selectedShow != null) {
			// Only image values that contain "http" are loaded; any other value hides the image
			// view.
			if (selectedShow.getImage() != null && selectedShow.getImage().contains("http")) {
				show_details_player_image.setVisibility(View.VISIBLE);
				if (selectedShow.getImage() != null && !selectedShow.getImage().trim().equals("")) {
					Picasso.get().load(selectedShow.getImage()).into(show_details_player_image);
				}
			} else {
				show_details_player_image.setVisibility(View.GONE);
			}
			populateScreen();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		String selectedShowTitle = "";
		if (selectedShow != null) {
			selectedShowTitle = selectedShow.getTitle();
		}

		super.onResume();
	}

	private void init(View root) {
		show_details_title = (TextView) root.findViewById(R.id.show_details_title);
		show_description = (TextView) root.findViewById(R.id.show_description);
		show_imdb_rating_image = (ImageView) root.findViewById(R.id.show_imdb_rating_image);
		show_imdb_rating = (TextView) root.findViewById(R.id.show_imdb_rating);
		show_buy_btn = (Button) root.findViewById(R.id.show_buy_btn);
		show_details_player_image = (ImageView) root.findViewById(R.id.show_details_player_image);
		show_details_player_play_image = (ImageView) root.findViewById(R.id.show_details_player_play_image);
		show_content_rating = (TextView) root.findViewById(R.id.show_content_rating);

		show_details_seasons_wrapper = (RelativeLayout) root.findViewById(R.id.show_details_seasons_wrapper);
		show_details_seasons_recycler_view = (RecyclerView) root
				.findViewById(R.id.show_details_seasons_recycler_view);
		// Seasons scroll horizontally at a fixed size. The episode list is not fixed size, because
		// populateEposides sets its height for each season.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
				false);
		show_details_seasons_recycler_view.setHasFixedSize(true);
		show_details_seasons_recycler_view.setLayoutManager(mLayoutManager);

		show_details_episodes_recycler_view = (RecyclerView) root
				.findViewById(R.id.show_details_episodes_recycler_view);
		LinearLayoutManager mLayoutManagerEpisodes = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		show_details_episodes_recycler_view.setHasFixedSize(false);
		show_details_episodes_recycler_view.setLayoutManager(mLayoutManagerEpisodes);

        show_share_button = (ImageView) root.findViewById(R.id.show_share_button);
	}

	private void populateScreen() {

		show_details_title.setText(selectedShow.getTitle());
		show_description.setText(selectedShow.getDescription());

		if (selectedShow.getSeasons() != null) {
			if (selectedShow.getSeasons().size() > 0) {

				// With two or more seasons the picker is shown; with exactly one season it is
				// hidden and that season's episodes are shown directly.
				if (selectedShow.getSeasons().size() > 1) {
					show_details_seasons_wrapper.setVisibility(View.VISIBLE);
					final SeasonsAdapter mAdapter = new SeasonsAdapter(getActivity(), selectedShow.getSeasons());
					show_details_seasons_recycler_view.setAdapter(mAdapter);

					mAdapter.setOnItemClickListener(new ItemClickInterface() {

						@Override
						public void onItemClick(Object item) {
							Season season = (Season) item;

							populateEposides(season);

						}
					});
				} else {
					show_details_seasons_wrapper.setVisibility(View.GONE);
				}

				// The first season's episodes are always shown first, whatever the season count.
				populateEposides(selectedShow.getSeasons().get(0));

			}
		} else {
			show_details_seasons_wrapper.setVisibility(View.GONE);
		}

		// A rating of "0" counts as no rating, so the rating views keep their layout visibility.
		if (selectedShow.getRating() != null && !selectedShow.getRating().equals("0")) {
			show_imdb_rating_image.setVisibility(View.VISIBLE);
			show_imdb_rating.setVisibility(View.VISIBLE);
			show_imdb_rating.setText(selectedShow.getRating());
		}

		if (selectedShow.getContentRating() != null) {
			show_content_rating.setText(selectedShow.getContentRating());
		}

		BasicResellerDTO reseller = SharedPreferencesHelper.getResellerBasic();
		// A price of 0, or a show already bought, gets the play button instead.
		if (selectedShow.getPrice() != 0 && !SharedPreferencesHelper.showIsPurchased(selectedShow)) {
			show_buy_btn.setText(getString(R.string.buy));
			setBuyMovieListener();
            // With a currency, the text reads like "<buy_for> EUR <converted price>". Without a
            // currency, it shows "USD" and still passes the null currency to convertPrice.
            if (reseller.getCurrency() != null) {
                show_buy_btn.setText(getString(R.string.buy_for)+ " "+reseller.getCurrency().toUpperCase()+" " + Helper.convertPrice(reseller.getCurrency(), selectedShow.getPrice()));
            } else {
                show_buy_btn.setText(getString(R.string.buy_for)+ " USD " + Helper.convertPrice(reseller.getCurrency(), selectedShow.getPrice()));
            }
		} else {
			show_buy_btn.setText(getString(R.string.play_movie));
            setWatchMovieListener();
		}

        setShareShowListener();
	}

    private void setShareShowListener() {
        show_share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedShow != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the localized watch word followed by the title; it
                    // contains no URL.
                    String videoUrl = getString(R.string.watch) + " " + selectedShow.getTitle();
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, selectedShow.getTitle());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, videoUrl);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                }
            }
        });
    }

    private void populateEposides(Season season) {
		shownSeason = season;
		final EpisodesAdapter episodes_mAdapter = new EpisodesAdapter(getActivity(), season.getEpisodes(),
				season.getName(), show_details_episodes_recycler_view);
		show_details_episodes_recycler_view.setAdapter(episodes_mAdapter);

		ViewGroup.LayoutParams params = show_details_episodes_recycler_view.getLayoutParams();
		// Height equals episode count times default_item_height; for example, 8 episodes at 72 px
		// each gives 576 px, so every row is laid out at once.
		params.height = season.getEpisodes().size()
				* getActivity().getResources().getDimensionPixelSize(R.dimen.default_item_height);
		show_details_episodes_recycler_view.setLayoutParams(params);

		// The minimum height is set to the same value, so the list cannot shrink below the total
		// height of its rows.
		show_details_episodes_recycler_view.setMinimumHeight(params.height);

		episodes_mAdapter.setOnItemClickListener(new ItemClickInterface() {

			@Override
			public void onItemClick(Object item) {
				playEpisode((VideoOnDemand) item);
			}
		});
	}

	private void playEpisode(VideoOnDemand episode) {
		// The stream URL is built from the show id and the episode id; the episode and
		// "from"="fromVod" are passed along as extras.
		Intent playerIntent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
		playerIntent.putExtra("from", "fromVod");
		playerIntent.putExtra("intentVod", episode);
		playerIntent.putExtra("URL",
				ConnectionHelper.getEpisodeURL(selectedShow.getId(), episode.getId()));
		getActivity().startActivity(playerIntent);
	}

	private void setBuyMovieListener() {
		show_buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The web checkout, as the VOD details screen opens it.
				startActivity(WebViewActivity.createCheckoutIntent(getActivity(), selectedShow.getTitle(), selectedShow.getPrice(),
						selectedShow.getId(), "show", SharedPreferencesHelper.getResellerBasic().getCurrency()));
			}
		});
	}

	private void setWatchMovieListener() {
		show_buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays the first episode shown, as its tap in the list does.
				if (shownSeason != null && !shownSeason.getEpisodes().isEmpty()) {
					playEpisode(shownSeason.getEpisodes().get(0));
				}
			}
		});
	}

}
