/*
 * Binds PaymentAccount rows that show the card name and a button. The button's label, enabled
 * state and click listener all depend on whether the card is the default one. The adapter only
 * reports the chosen card id to the OnButtonClick callback. Marking the card as default and
 * refreshing the rows are left to whoever supplies that callback.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.OnButtonClick;
import com.garrilin.streannott.model.user.PaymentAccount;

/**
 * Lists the saved payment cards. The row button of a card that is not the default one asks,
 * through OnButtonClick, to make it the default; on the default card it is disabled.
 */
public class CreditCardsAdapter extends ArrayAdapter<PaymentAccount> {

    private final Context context;
    /**
     * Receives the id of the card that the user asks to make the default.
     */
    private final OnButtonClick onButtonClick;

    public CreditCardsAdapter(Context context, OnButtonClick onButtonClick) {
        super(context, 0);
        this.context = context;
        this.onButtonClick = onButtonClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below can capture it. Each bind installs a new
        // listener, so a recycled row always reports the id of the card it now shows.
        final PaymentAccount item = getItem(position);
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.item_credit_card_name.setText(item.getCardName());

        // All three button properties are set in both branches because a row may be recycled from
        // a card in the other state. For example, a row that last showed a non-default card would
        // keep its old listener on the default card unless the listener is set to null here.
        if (item.isDefaultCard()) {
            holder.item_credit_card_default.setText(context.getString(R.string.default_card));
            holder.item_credit_card_default.setEnabled(false);
            holder.item_credit_card_default.setOnClickListener(null);
        } else {
            holder.item_credit_card_default.setText(context.getString(R.string.set_as_default));
            holder.item_credit_card_default.setEnabled(true);
            holder.item_credit_card_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick.onButtonClick(item.getId());
                }
            });
        }

        return view;
    }

    public static class ViewHolder {
        private final TextView item_credit_card_name;
        private final Button item_credit_card_default;

        public ViewHolder(View view) {
            item_credit_card_name = (TextView) view.findViewById(R.id.item_credit_card_name);
            item_credit_card_default = (Button) view.findViewById(R.id.item_credit_card_default);
        }
    }

}
