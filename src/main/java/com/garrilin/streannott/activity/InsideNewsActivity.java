package com.garrilin.streannott.activity;

import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.thumbview.InsideNewsThumbView;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.Constants;

/**
 * Shows one "inside_news" item of the main layout (extra Constants.FEATURED_CONTENT): its title,
 * image and text, and a "more" link to its url when it has one. InsideNewsThumbView does the
 * showing; without the extra there is nothing to show and the screen closes.
 */
public class InsideNewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inside_news);

        FeaturedContentDTO featuredContentDTO = (FeaturedContentDTO) getIntent().getSerializableExtra(Constants.FEATURED_CONTENT);
        if (featuredContentDTO == null) {
            finish();
            return;
        }
        InsideNewsThumbView insideNewsView = findViewById(R.id.inside_news_view);
        insideNewsView.load(featuredContentDTO);
    }
}
