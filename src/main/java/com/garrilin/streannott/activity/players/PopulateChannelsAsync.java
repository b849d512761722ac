/*
 * Fills a ListView with the lineup of channels, radios and VODs without blocking the main thread.
 * Construction starts the work at once: getChannels runs on the io scheduler inside doOnNext, and
 * its result is parked in mChannels. onComplete then runs on the main thread, hands that list to a
 * new ChannelListAdapter and clears the field. onError is empty, so a failure while building
 * leaves the list view without a new adapter.
 */
package com.garrilin.streannott.activity.players;

import android.widget.ListView;

import com.garrilin.streannott.adapter.normal.ChannelListAdapter;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class PopulateChannelsAsync {

    private ListView mChannelListView;
    /**
     * Written on the io thread and read in onComplete on the main thread; observeOn delivers
     * onComplete only after doOnNext has finished, so the list is set by then.
     */
    private List<FeaturedContentDTO> mChannels;

    PopulateChannelsAsync(ListView listView) {
        this.mChannelListView = listView;

        // The empty string only triggers a single emission; its value is never read.
        Observable.just("")
                .doOnNext(s -> mChannels = getChannels())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        populateChannelsMain(mChannels);
                        // Cleared after use so this object does not keep the list alive.
                        mChannels = null;
                    }
                });

    }

    /**
     * Collects the ids named in the app layout and in each tab layout. When the reseller links the
     * lineup with the app layout, it keeps only content whose own id, or one of whose category
     * ids, is in that set; otherwise it keeps everything. Output is channels, then radios, then
     * VODs, each in stored order.
     */
    private static List<FeaturedContentDTO> getChannels() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // The set drops ids repeated across layouts; only membership is tested later.
        Set<String> contentIds = new LinkedHashSet<>();
        List<FeaturedContentDTO> allContentList = new LinkedList<>();
        List<ChannelDTO> allChannels = SharedPreferencesHelper.getChannels();
        List<VideoOnDemandDTO> allVods = SharedPreferencesHelper.getVods();
        List<RadioDTO> allRadios = SharedPreferencesHelper.getRadios();
        ApplicationLayoutDTO applicationLayout = SharedPreferencesHelper.getApplicationLayout();

        if (applicationLayout != null && applicationLayout.getContent() != null && applicationLayout.getContent().size() > 0) {
            for (FeaturedContentDTO content : applicationLayout.getContent()) {
                contentIds.add(content.getId());
            }
        }

        TabLayoutContent tabLayoutContent = SharedPreferencesHelper.getTabLayoutContent();
        // Each tab layout with a null or empty content list adds nothing; missing layouts leave
        // only the app layout ids.
        if (tabLayoutContent != null
                && tabLayoutContent.getLayouts() != null
                && tabLayoutContent.getLayouts().size() > 0) {

            for (AppLayout appLayout : tabLayoutContent.getLayouts()) {
                if (appLayout.getContent() != null && appLayout.getContent().size() > 0) {
                    for (FeaturedContentDTO content : appLayout.getContent()) {
                        contentIds.add(content.getId());
                    }
                }
            }
        }

        if (allChannels != null) {
            for (ChannelDTO channel : allChannels) {
                // A channel matches on its own id or its single category. For example, with ids
                // {A, news}, channel B in category news is kept and channel C in category sport is
                // dropped.
                if (reseller.isLinkLineupWithAppLayout()){
                    if (contentIds.contains(channel.getId())) {
                        allContentList.add(new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2));
                    } else if (channel.getCategory() != null && contentIds.contains(channel.getCategory().getId())) {
                        allContentList.add(new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2));
                    }
                } else {
                    allContentList.add(new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2));
                }
            }
        }

        if (allRadios != null) {
            for (RadioDTO radio : allRadios) {
                if (reseller.isLinkLineupWithAppLayout()){
                    if (contentIds.contains(radio.getId())) {
                        allContentList.add(new FeaturedContentDTO(new Radio(radio, null), radio.getImageLightBg()));
                    } else if (radio.getCategories() != null && radio.getCategories().size() > 0) {
                        for (CategoryDTO category : radio.getCategories()) {
                            if (category != null && contentIds.contains(category.getId())) {
                                allContentList.add(new FeaturedContentDTO(new Radio(radio, null), radio.getImageLightBg()));
                                break;
                            }
                        }
                    }
                } else {
                    allContentList.add(new FeaturedContentDTO(new Radio(radio, null), radio.getImageLightBg()));
                }
            }
        }

        if (allVods != null) {
            for (VideoOnDemandDTO vod : allVods) {
                if (reseller.isLinkLineupWithAppLayout()){
                    // VODs follow the radio rule but are wrapped with no image argument.
                    if (contentIds.contains(vod.getId())) {
                        allContentList.add(new FeaturedContentDTO(new VideoOnDemand(vod, null)));
                    } else if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                        for (CategoryDTO category : vod.getCategories()) {
                            if (category != null && contentIds.contains(category.getId())) {
                                allContentList.add(new FeaturedContentDTO(new VideoOnDemand(vod, null)));
                                break;
                            }
                        }
                    }
                } else {
                    allContentList.add(new FeaturedContentDTO(new VideoOnDemand(vod, null)));
                }
            }
        }

        return allContentList;
    }

    private void populateChannelsMain(List<FeaturedContentDTO> result) {
        // Runs on the main thread from onComplete, where setting an adapter on the view is
        // allowed.
        ChannelListAdapter adapter = new ChannelListAdapter(mChannelListView.getContext(), result);
        mChannelListView.setAdapter(adapter);

    }

}
