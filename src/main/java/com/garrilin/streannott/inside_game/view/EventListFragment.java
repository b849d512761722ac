/*
 * Shows one question and its answers as a single-column list and reports the user's tap to the
 * host activity, which must implement EventClickedListener. The event and the initial locked and
 * eliminated flags arrive as fragment arguments and are read once when the view is created. A tap
 * locks the list so only one answer is sent per question, and the chosen answer is highlighted
 * unless the user is eliminated. When the host later passes the correct answer, the list redraws
 * with the correct answer in green and a wrong choice in red.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;

public class EventListFragment extends Fragment {

    public static final String TAG = "EventListFragment";

    private static final String ARG_EVENT = "event";
    private static final String ARG_LOCKED = "locked";
    private static final String ARG_ELIMINATED = "eliminnated";

    private RecyclerView mRecyclerView;
    private EventClickedListener mEventClickedListener;
    /**
     * True once an answer has been sent or the host locks the list; taps are ignored while it is
     * set.
     */
    private boolean mButtonsLocked;
    /**
     * Eliminated users still send their tap, but their choice is neither highlighted nor
     * remembered.
     */
    private boolean userEliminated;

    /**
     * Packs the question and both flags into the arguments, which onViewCreated reads back.
     */
    public static EventListFragment newInstance(Event event, boolean locked, boolean eliminated) {
        EventListFragment fragment = new EventListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_EVENT, event);
        bundle.putBoolean(ARG_LOCKED, locked);
        bundle.putBoolean(ARG_ELIMINATED, eliminated);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView question = view.findViewById(R.id.ig_question);
        mRecyclerView = view.findViewById(R.id.ig_answers_list);
        setLayoutManager(mRecyclerView);
        // The arguments are cleared after reading. If the view is created again, the bundle is
        // empty: no adapter is set, the question text stays as laid out and both flags read as
        // false.
        if (getArguments() != null) {
            Event event = (Event) getArguments().getSerializable(ARG_EVENT);
            if (event != null) {
                mRecyclerView.setAdapter(new EventAdapter(event));
                question.setText(event.getText());
            }
            mButtonsLocked = getArguments().getBoolean(ARG_LOCKED);
            userEliminated = getArguments().getBoolean(ARG_ELIMINATED);
            getArguments().clear();
        }
    }

    /**
     * Replaces the lock state from outside; false lets the next tap be sent.
     */
    public void setButtonsLocked(boolean locked) {
        mButtonsLocked = locked;
    }

    /**
     * Passes the correct answer to the adapter, which redraws every row; until then only the
     * selection highlight is shown.
     */
    public void setCorrectAnswer(Answer correctAnswer) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter instanceof EventAdapter) {
            ((EventAdapter) adapter).setCorrectAnswer(correctAnswer);
        }
    }

    /**
     * A grid with a span count of 1 lays the answers out as a single column.
     */
    private void setLayoutManager(RecyclerView recyclerView) {
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Throws a RuntimeException if the host does not implement EventClickedListener, so taps have
     * a receiver while the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EventClickedListener) {
            mEventClickedListener = (EventClickedListener) context;
        } else {
            throw new RuntimeException("Must implement EventClickedListener");
        }
    }

    /**
     * With the listener set to null, later taps do nothing; the adapter is also removed from the
     * list.
     */
    @Override
    public void onDetach() {
        mEventClickedListener = null;
        super.onDetach();
        mRecyclerView.setAdapter(null);
    }

    /**
     * Keeps the selected and correct answers, both null at first, so row colours are restored
     * whenever a row is rebound.
     */
    private class EventAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final Event mEvent;
        private Answer mSelectedAnswer;
        private Answer mCorrectAnswer;

        EventAdapter(@NonNull Event event) {
            mEvent = event;
            mSelectedAnswer = null;
            mCorrectAnswer = null;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Answer answer = mEvent.getAnswers().get(position);
            holder.text.setText(answer.getText());
            // The lock is shared by all rows, so after the first accepted tap no other row reacts.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventClickedListener != null && !mButtonsLocked) {
                        mButtonsLocked = true;
                        mEventClickedListener.onEventClicked(mEvent, answer);
                        if(!userEliminated) {
                            holder.text.setBackground(getResources().getDrawable(R.drawable.rounded_corners_yellow));
                            holder.text.setTextColor(Color.BLACK);
                            mSelectedAnswer = answer;
                        }
                    }
                }
            });

            // The correct answer is green; the chosen answer is red once a different correct
            // answer is known and yellow while none is known; all others are transparent. Example
            // with answers A, B and C: tapping B makes B yellow, then setCorrectAnswer(C) turns C
            // green, B red and A transparent.
            if (answer.equals(mCorrectAnswer)) {
                holder.text.setBackground(getResources().getDrawable(R.drawable.rounded_corners_green));
                holder.text.setTextColor(Color.WHITE);
            } else {
                if (answer.equals(mSelectedAnswer)) {
                    if (mCorrectAnswer != null) {
                        holder.text.setBackground(getResources().getDrawable(R.drawable.rounded_corners_red));
                        holder.text.setTextColor(Color.WHITE);
                    }
                    else{
                        holder.text.setBackground(getResources().getDrawable(R.drawable.rounded_corners_yellow));
                        holder.text.setTextColor(Color.BLACK);
                    }
                }
                else{
                    holder.text.setBackground(getResources().getDrawable(R.drawable.rounded_corners_transparent100));
                    holder.text.setTextColor(Color.BLACK);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A missing answer list is shown as an empty list.
            if (mEvent.getAnswers() == null) {
                return 0;
            }
            return mEvent.getAnswers().size();
        }

        /**
         * notifyDataSetChanged rebinds every row, so the new colours apply to rows already on
         * screen.
         */
        void setCorrectAnswer(Answer answer) {
            mCorrectAnswer = answer;
            notifyDataSetChanged();
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_event_list_dialog_item, parent, false));
            text = itemView.findViewById(R.id.text);
        }

    }

    /**
     * Receives the question and the tapped answer; onAttach requires the host activity to
     * implement it.
     */
    public interface EventClickedListener {
        void onEventClicked(Event event, Answer answer);
    }

}
