package com.zalvomex.insidechat.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.emoji.widget.EmojiEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvomex.insidechat.adapter.UserAdapter;

/**
 * Filters the users strip by the text typed in the search field. The clear button shows only while
 * there is text and empties the field.
 */
public class SearchUserHandler {

    private final EmojiEditText searchEditText;
    private final RecyclerView recyclerView;
    private final String myUserId;

    public SearchUserHandler(EmojiEditText searchEditText, final Button clearButton, RecyclerView recyclerView, String myUserId) {
        this.searchEditText = searchEditText;
        this.recyclerView = recyclerView;
        this.myUserId = myUserId;

        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUserHandler.this.searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                filter();
            }
        });
    }

    /**
     * The list got a new adapter: the current search applies to it too.
     */
    public void adapterChanged() {
        filter();
    }

    private void filter() {
        if (recyclerView.getAdapter() instanceof UserAdapter) {
            ((UserAdapter) recyclerView.getAdapter()).filter(searchEditText.getText() == null ? "" : searchEditText.getText().toString(), myUserId);
        }
    }
}
