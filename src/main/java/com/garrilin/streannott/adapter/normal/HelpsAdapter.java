package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.HelpDTO;

/**
 * Help rows: the question with an arrow, and the answer below it. HelpActivity expands and
 * collapses the answer (help_answer) and swaps the arrow (help_arrow_image) on a tap.
 */
public class HelpsAdapter extends ArrayAdapter<HelpDTO> {
    private final Context context;

    public HelpsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpDTO help = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_help, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A row bound to another question starts collapsed, so a recycled row does not show
        // another question's answer expanded; a rebind of the same question keeps its state.
        if (viewHolder.help != help) {
            viewHolder.help = help;
            viewHolder.help_answer.setVisibility(View.GONE);
            viewHolder.help_arrow_image.setImageResource(R.drawable.ic_arrow_down);
        }

        if (help != null) {
            viewHolder.help_question.setText(help.getQuestion());
            viewHolder.help_answer.setText(help.getAnswer());
        }

        return convertView;
    }

    public static class ViewHolder {
        private final TextView help_question;
        private final TextView help_answer;
        private final ImageView help_arrow_image;
        private HelpDTO help;

        public ViewHolder(View view) {
            this.help_question = (TextView) view.findViewById(R.id.help_question);
            this.help_answer = (TextView) view.findViewById(R.id.help_answer);
            this.help_arrow_image = (ImageView) view.findViewById(R.id.help_arrow_image);
        }
    }
}
