/*
 * Asks for the reseller's inside-live categories, then sends one content request per category and
 * keeps only the inside_live_event items. Each kept item goes into two parallel lists in the same
 * step: events holds the DTOs and the adapter holds their names, so one row position indexes both.
 * Rows appear as responses come back, so their order follows the order the responses arrive in,
 * not the category order. Nothing is requested when no full reseller is stored.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The reseller's inside-live events: the contents of its "inside-live" categories that are of
 * type inside_live_event, listed by name. A tap plays the event.
 */
public class InsideLiveActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private ListView inside_live_listview;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter's rows: entry i is the event whose name is row i. Both lists grow
     * only together, in getCategoryEvents.
     */
    private final List<FeaturedContentDTO> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inside_live);
        // init must run first, because the callbacks started by populateInsideLiveEvents append to
        // the adapter it creates.
        init();
        populateInsideLiveEvents();
    }

    private void init() {
        inside_live_listview = (ListView) findViewById(R.id.inside_live_listview);
        // Starts empty; rows are added only by the category callbacks.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        inside_live_listview.setAdapter(adapter);
        inside_live_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opened the same way as an inside_live_event item of the main layout.
                Intent intent = new Intent(InsideLiveActivity.this, LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromInsideLive");
                // Indexing events by the row position works because each name entered the adapter
                // in the same step as its DTO.
                intent.putExtra("intentStreamingID", events.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void populateInsideLiveEvents() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // Without a stored full reseller there is no id to ask with, so the list stays empty.
        if (reseller == null) {
            return;
        }
        AppController.getInstance().getApiInterface().getInsideLiveCategory(reseller.getId())
                .enqueue(new Callback<List<CategoryDTO>>() {
                    @Override
                    public void onResponse(Call<List<CategoryDTO>> call, Response<List<CategoryDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            for (CategoryDTO category : response.body()) {
                                // Every category's request is in flight at once, and the list is
                                // built from whichever answers first.
                                getCategoryEvents(category.getId());
                            }
                        } else {
                            Logger.log("getInsideLiveCategory error " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CategoryDTO>> call, Throwable t) {
                        Logger.logError("getInsideLiveCategory failed", t);
                    }
                });
    }

    /**
     * Appends the category's inside-live events to the list as they arrive.
     */
    private void getCategoryEvents(String categoryId) {
        AppController.getInstance().getApiInterface().getContentByCategories(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), categoryId)
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            for (FeaturedContentDTO content : response.body()) {
                                // Other content types in the same category are dropped. With the
                                // constant first, a null type just fails the test.
                                if ("inside_live_event".equals(content.getType())) {
                                    // These two adds must stay paired: adding to one list without
                                    // the other would shift positions, and a tap would play the
                                    // wrong event.
                                    events.add(content);
                                    adapter.add(content.getName());
                                }
                            }
                        } else {
                            // A failed category leaves the list holding only the other categories'
                            // events.
                            Logger.log("getContentByCategories error " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                        Logger.logError("getContentByCategories failed", t);
                    }
                });
    }
}
