/*
 * Binds CashoutRequest rows that show the creation date, amount and status, reusing rows through a
 * ViewHolder kept in the tag. Each bind overwrites all three texts, so recycled rows keep nothing
 * from earlier requests.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.user.CashoutRequest;
import com.garrilin.streannott.util.DateTimeParser;

/**
 * Cash-out request history: date, amount and status of each request.
 */
public class SefieAdsCashOutAdapter extends ArrayAdapter<CashoutRequest> {

    private final Context context;

    public SefieAdsCashOutAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Not null-checked: the date, amount and status are read from it directly.
        CashoutRequest item = getItem(position);
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_selfie_cash_out, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Formatted by the same DateTimeParser call used for events and reminders in the other
        // adapters.
        holder.item_cash_out_date.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getCreatedDate()));
        // The amount is held in cents: 1250 shows as "$12.50".
        holder.item_cash_out_amount.setText("$" + String.format("%.2f", item.getAmount() / 100));
        // The status is shown exactly as it is received, without mapping it to a localized string.
        holder.item_cash_out_status.setText(item.getStatus());

        return view;
    }

    public static class ViewHolder {
        private final TextView item_cash_out_date;
        private final TextView item_cash_out_amount;
        private final TextView item_cash_out_status;

        public ViewHolder(View view) {
            item_cash_out_date = (TextView) view.findViewById(R.id.item_cash_out_date);
            item_cash_out_amount = (TextView) view.findViewById(R.id.item_cash_out_amount);
            item_cash_out_status = (TextView) view.findViewById(R.id.item_cash_out_status);
        }
    }

}
