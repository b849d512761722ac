/*
 * Shows the help entries stored with the saved reseller as a list whose rows expand and collapse.
 * A tap animates the answer's height while fading it and flipping the arrow icon. Entries are read
 * from preferences rather than fetched, so the list matches the reseller last saved. With no
 * entries, an alert appears whose OK button leaves the screen. init must run before populateHelps,
 * because the list view is looked up there.
 */
package com.garrilin.streannott.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.HelpsAdapter;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.HelpDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface{

    private Target actionBarIconTarget;

    private ListView help_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate, so the resources used for this
        // screen resolve in that language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        init();
        populateHelps();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void populateHelps(){

        // A missing reseller or a null help list leaves this empty, which leads to the alert
        // branch below.
        List<HelpDTO> helpDTOListList = new ArrayList<>();
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if(reseller != null && reseller.getHelps() != null){
            for(HelpDTO helpDTO : reseller.getHelps()){
                Logger.log("help " + helpDTO.toString());
                helpDTOListList.add(helpDTO);
            }
        }

        // Example: a reseller with 3 helps gives a 3-row list, while 0 helps or no reseller gives
        // the empty-list alert.
        if(helpDTOListList.size() > 0){
            HelpsAdapter helpsAdapter = new HelpsAdapter(this);
            helpsAdapter.addAll(helpDTOListList);

            help_listview.setAdapter(helpsAdapter);

            help_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    HelpDTO clickedHelpDTO = (HelpDTO) parent.getItemAtPosition(position);
                    if(clickedHelpDTO != null){
                        Logger.log("clickedEpisode " + clickedHelpDTO.toString());
                        // The answer and arrow are looked up inside the tapped row. The open or
                        // closed state is read from that row's view rather than stored anywhere.
                        final View help_answer = view.findViewById(R.id.help_answer);

                        final ImageView help_arrow_image = (ImageView) view.findViewById(R.id.help_arrow_image);

                        // A new animator is made on each tap. The branch below picks its start and
                        // end heights.
                        final ValueAnimator restoreAnimator;

                        // A visible answer means the row is open, so this tap collapses it.
                        if(help_answer.getVisibility() == View.VISIBLE){

                            Logger.log("clickedEpisode 1");
                            help_answer.setEnabled(false);
                            // Runs from the current on-screen height down to 0, for example from
                            // 180 px to 0 over 120 ms, while the alpha animation fades the answer
                            // out.
                            restoreAnimator = ValueAnimator.ofInt(help_answer.getHeight(), 0);
                            Animation animation = new AlphaAnimation(1.0f, 0.0f);
                            animation.setDuration(120);
                            help_answer.startAnimation(animation);
                            restoreAnimator.addListener(new Animator.AnimatorListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // GONE and the down arrow are applied only after the height
                                    // reaches 0. Doing it sooner would hide the answer before the
                                    // shrink is seen.
                                    help_answer.setVisibility(View.GONE);
                                    help_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }
                            });
                        }

                        else{

                            help_answer.setVisibility(View.VISIBLE);
                            help_answer.setEnabled(true);
                            // The answer is made visible first so it can grow. The last animated
                            // value is the measured content height, so the row ends up sized to its content.
                            help_answer.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            // Example: a 400 px row with 16 px padding on each side measures the
                            // answer at exactly 368 px wide with unbounded height. If its text
                            // needs 150 px, the animator runs from 0 to 150.
                            restoreAnimator = ValueAnimator.ofInt(0, help_answer.getMeasuredHeight());
                            Animation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(120);
                            help_answer.startAnimation(animation);
                            // On opening, the arrow flips at once; on closing, it waits for the
                            // end listener.
                            help_arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
                        }

                        // The same 120 ms as the fade, so height and alpha finish together.
                        restoreAnimator.setDuration(120);
                        restoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                Integer value = (Integer) valueAnimator.getAnimatedValue();
                                // The ValueAnimator changes no view itself. Each frame's value
                                // written into the layout height, followed by requestLayout, is
                                // what grows or shrinks the row.
                                help_answer.getLayoutParams().height = value.intValue();
                                help_answer.requestLayout();
                            }
                        });
                        restoreAnimator.start();
                    }
                }
            });
        }
        else{
            // OK here runs the back action, so an empty help list sends the user straight out of
            // this screen.
            AlertDialog alertDialog = Helper.showAlert(this, getString(R.string.help_list_empty), getString(R.string.dont_have_helps), getString(R.string.ok));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelpActivity.this.onBackPressed();
                }
            });
        }

    }

    private void init(){
        help_listview = (ListView) findViewById(R.id.help_listview);
    }
}
