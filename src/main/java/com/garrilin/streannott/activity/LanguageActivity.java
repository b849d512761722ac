/*
 * Builds the language list from the stored basic reseller and turns a tap into a stored,
 * upper-cased language code. It then restarts the app's task at the splash screen. The stored code
 * is what each screen's onCreate passes to Helper.changeLocale, so the restart rebuilds everything
 * in the chosen language.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.LanguageAdapter;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Lists the reseller's languages (default first, then the additional ones). A tap stores the
 * choice and restarts at the splash screen in a new task (home for a stored user, login for anyone
 * else), so every screen is built in that language.
 */
public class LanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so this screen itself is inflated in the current language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Helper.createActionBarCustomView(this, false, false));

        final LanguageAdapter adapter = new LanguageAdapter(this);
        BasicResellerDTO reseller = SharedPreferencesHelper.getResellerBasic();
        // With no stored basic reseller the list is empty and nothing can be chosen.
        if (reseller != null) {
            if (reseller.getDefaultLanguage() != null) {
                adapter.add(reseller.getDefaultLanguage());
            }
            if (reseller.getAdditionalLanguages() != null) {
                adapter.addAll(reseller.getAdditionalLanguages());
            }
        }
        ListView language_listview = (ListView) findViewById(R.id.language_listview);
        language_listview.setAdapter(adapter);
        language_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in upper case, e.g. "de" becomes "DE", the same form the splash screen
                // uses when it stores the reseller's default language.
                String languageCode = adapter.getItem(position).getLanguageCode().toUpperCase();
                SharedPreferencesHelper.putSelectedLanguage(languageCode);
                Helper.changeLocale(LanguageActivity.this, languageCode);
                Intent intent = new Intent(LanguageActivity.this, SplashscreenActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every existing screen, so none built
                // with the old locale survives.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
