/*
 * Shows a user's services as striped list rows. Each row shows the plan name and description, an
 * approved or rejected icon, expiry, trial or cancellation text, and a cancel button when the
 * service qualifies. getView reuses row views through a ViewHolder kept in the view's tag, then
 * fills the row from one ServiceDTO by comparing its millisecond timestamps with the current
 * clock. Tapping the cancel button opens a confirmation dialog whose positive button calls
 * cancelSubscription. That method posts the service id with the stored tokens and, on a successful
 * non-empty reply, passes the returned service list to the SubscriptionInterface so the caller can
 * reload the rows.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.interfaces.SubscriptionInterface;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServicesAdapter extends ArrayAdapter<ServiceDTO> {

    private final Context context;
    /**
     * Receives the refreshed service list after a successful cancellation; it is the only way this
     * adapter reports back to its owner.
     */
    private final SubscriptionInterface subscriptionInterface;


    public ServicesAdapter(Context context, SubscriptionInterface subscriptionInterface) {
        // Passes 0 as the row layout because getView inflates R.layout.item_services itself.
        super(context, 0);
        this.context = context;
        this.subscriptionInterface = subscriptionInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item is dereferenced by the log call straight away, so a null entry in the data
        // would throw here.
        final ServiceDTO item = getItem(position);
        Logger.log("item SERVICE " + item.toString());

        ViewHolder viewHolder;
        // A new row is inflated and tagged only when the list has none to recycle. A recycled row
        // keeps the text, colours, visibility and listeners that its previous item set, so any
        // view a branch below leaves untouched still shows that earlier state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_services, parent, false);
            viewHolder = new ServicesAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ServicesAdapter.ViewHolder) convertView.getTag();

        //  setting wrapper background - to make striped effect
        if (position % 2 == 0)
            viewHolder.item_services_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        else
            viewHolder.item_services_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));

        // setting package plan info
        if (item.getPackagePlan() != null) {
            // Rows whose service has no package plan, or whose plan has no info, get only the
            // stripe colour on this bind. The plan data is wrapped in a PackagePlan built from it
            // so its info can be read.
            PackagePlan packagePlan = new PackagePlan(item.getPackagePlan());

            if (packagePlan.getPackagePlanInfo() != null) {
                // populating title
                if (viewHolder.item_services_title != null && packagePlan.getPackagePlanInfo() != null) {
                    viewHolder.item_services_title.setText(packagePlan.getPackagePlanInfo().getName());
                    // Turns the title grey when activeTo is already past and white otherwise; an
                    // activeTo of 0 counts as past.
                    checkActiveTo(item.getActiveTo(), viewHolder.item_services_title);
                }

                if (viewHolder.item_services_status != null) {
                    // This first icon choice depends only on the status flag; the expiry block
                    // below can replace it when an expiry time is set.
                    if (!item.isStatus())
                        Picasso.get().load(R.drawable.ic_rejected).into(viewHolder.item_services_status);
                    else
                        Picasso.get().load(R.drawable.ic_approved).into(viewHolder.item_services_status);
                }

                // populating description
                if (viewHolder.item_services_description != null) {
                    // A missing description hides the view, so a recycled row does not keep the
                    // previous item's text.
                    if (packagePlan.getPackagePlanInfo().getDescription() != null) {
                        viewHolder.item_services_description.setVisibility(View.VISIBLE);
                        viewHolder.item_services_description.setText(packagePlan.getPackagePlanInfo().getDescription());
                        checkActiveTo(item.getActiveTo(), viewHolder.item_services_description);
                    } else
                        viewHolder.item_services_description.setVisibility(View.GONE);
                }

                if (viewHolder.item_services_active_to != null) {
                    Logger.log("item.getActiveTo()  " + item.getActiveTo());
                    // An activeTo of 0 hides the expiry line. Otherwise a future time with status
                    // true gives white text and the approved icon. A past time, or status false,
                    // gives red text and the rejected icon, overriding the status-only choice
                    // above.
                    if (item.getActiveTo() != 0) {
                        viewHolder.item_services_active_to.setText(getContext().getString(R.string.expire) + ": " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getActiveTo()));
                        if (item.getActiveTo() >= System.currentTimeMillis() && item.isStatus()) {
                            Picasso.get().load(R.drawable.ic_approved).into(viewHolder.item_services_status);
                            viewHolder.item_services_active_to.setTextColor(Color.WHITE);
                        } else {
                            viewHolder.item_services_active_to.setTextColor(Color.RED);
                            Picasso.get().load(R.drawable.ic_rejected).into(viewHolder.item_services_status);
                        }
                        viewHolder.item_services_active_to.setVisibility(View.VISIBLE);
                    } else
                        viewHolder.item_services_active_to.setVisibility(View.GONE);
                }

                if (viewHolder.item_services_cancel_reason != null) {
                    // This block writes into item_services_active_to rather than the reason view,
                    // and it runs after the expiry block, so a running trial or a pending
                    // cancellation replaces the expiry text set above. A trial counts as running
                    // only when both bounds are non-zero and now lies strictly between them; for
                    // example, start 1000, end 5000 and now 3000 gives the trial-end text.
                    if (item.getTrialStart() != 0 && item.getTrialEnd() != 0 && item.getTrialStart() < new Date().getTime() && item.getTrialEnd() > new Date().getTime()) {
                        viewHolder.item_services_active_to.setText(context.getString(R.string.the_trial_will_end) + " " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getTrialEnd()));
                    } else if (item.getCancelingAtPeriodEnd()) {
                        // Red is set even when the cancelling date has already passed; in that
                        // case the expiry text stays but turns red.
                        viewHolder.item_services_active_to.setTextColor(Color.RED);
                        // Only a cancelling date still in the future replaces the text with the
                        // will-be-cancelled notice.
                        if (item.getCancelingDate() > new Date().getTime()) {
                            viewHolder.item_services_active_to.setVisibility(View.VISIBLE);
                            viewHolder.item_services_active_to.setText(context.getString(R.string.service_will_be_canceled) + " " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getCancelingDate()));
                        }
                        // A pending cancellation without a stored reason hides the reason view.
                        if (item.getCancelingReason() != null) {
                            viewHolder.item_services_cancel_reason.setVisibility(View.VISIBLE);
                            viewHolder.item_services_cancel_reason.setTextColor(Color.RED);
                            viewHolder.item_services_cancel_reason.setText(Helper.getCancelingReasonMessage(context, item.getCancelingReason()));
                        } else
                            viewHolder.item_services_cancel_reason.setVisibility(View.GONE);
                    } else
                        viewHolder.item_services_cancel_reason.setVisibility(View.GONE);
                }

                if (viewHolder.item_shop_button != null) {
                    Logger.log("item.getPackagePlan().getPaymentType() " + item.getPackagePlan().getPaymentType());
                    Logger.log("item.getPackagePlan().getPrice() " + item.getPackagePlan().getPrice());

                    // The button is shown only when every condition holds: a payment type present
                    // and not "subscription", a price above zero, activeTo still in the future, no
                    // cancellation pending, and a payment result id present. If any single
                    // condition fails, the button is hidden.
                    if (item.getPackagePlan() == null || item.getPackagePlan().getPaymentType() == null || item.getPackagePlan().getPaymentType().equals("subscription") || item.getPackagePlan().getPrice() <= 0
                            || item.getActiveTo() <= new Date().getTime() || item.getCancelingAtPeriodEnd()
                            || item.getPaymentResultId() == null)
                        viewHolder.item_shop_button.setVisibility(View.GONE);
                    else {
                        viewHolder.item_shop_button.setVisibility(View.VISIBLE);

                        //Button for deaktivate subscription
                        viewHolder.item_shop_button.setOnClickListener(new View.OnClickListener() {
                            // Each bind sets a new listener, so a recycled row always acts on the
                            // item bound most recently.
                            @Override
                            public void onClick(View v) {
                                //show modal for deactivate subscription
                                AlertDialog dialog = Helper.showAreYouSureDialog(context, "" + context.getString(R.string.cancel_subcscription), "" + context.getString(R.string.cancel_subcscription_text));

                                // getButton needs a dialog that is already shown, because
                                // AlertDialog creates its buttons on show. Setting this listener
                                // directly on the button replaces the dialog's own close-on-click,
                                // so dismiss is called explicitly.
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The request runs asynchronously, so the dialog closes at
                                        // once, before any reply arrives.
                                        cancelSubscription(item.getId());
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }

        return convertView;
    }

    //***********************   Cancel subscription
    //**************************************************************************************

    private void cancelSubscription(String subscriptionId) {
        Logger.log("cancelSubscription ");

        // Sends the full access token, the X auth token and the service id; the reply is the
        // updated list of services.
        Call<List<ServiceDTO>> call = AppController.getInstance().getApiInterface().cancelSubscription(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), subscriptionId);
        // enqueue sends the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so reloadServices may update views.
        call.enqueue(new Callback<List<ServiceDTO>>() {
            @Override
            public void onResponse(Call<List<ServiceDTO>> call, Response<List<ServiceDTO>> response) {
                // Unsuccessful replies and empty bodies are ignored, as are network failures
                // below, so the rows stay as they were.
                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("cancelSubscription  response " + response.body());
                    subscriptionInterface.reloadServices(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<ServiceDTO>> call, Throwable t) {

            }
        });
    }

    /**
     * Compares a millisecond timestamp with the current time; an equal value counts as still
     * active, so it gets white text.
     */
    private void checkActiveTo(long activeTo, TextView textView) {
        if (activeTo < new Date().getTime())
            textView.setTextColor(Color.GRAY);
        else
            textView.setTextColor(Color.WHITE);
    }

    /**
     * Holds each row's child views, looked up once when the row is inflated, so rebinding a
     * recycled row skips findViewById. findViewById returns null for an id missing from the
     * layout, which is why getView checks most of these fields before use.
     */
    public static class ViewHolder {

        private final RelativeLayout item_services_wrapper;
        public final TextView item_services_title;
        private final ImageView item_services_status;
        public final TextView item_services_description;
        private final Button item_shop_button;
        public final TextView item_services_active_to;
        public final TextView item_services_cancel_reason;

        public ViewHolder(View convertView) {
            item_services_wrapper = (RelativeLayout) convertView.findViewById(R.id.item_services_wrapper);
            item_services_title = (TextView) convertView.findViewById(R.id.item_services_title);
            item_services_description = (TextView) convertView.findViewById(R.id.item_services_description);
            // Although named item_shop_button, this field holds R.id.item_services_button, the
            // cancel button for one-off paid services.
            item_shop_button = (Button) convertView.findViewById(R.id.item_services_button);
            item_services_active_to = (TextView) convertView.findViewById(R.id.item_services_active_to);
            item_services_cancel_reason = (TextView) convertView.findViewById(R.id.item_services_cancel_reason);
            item_services_status = (ImageView) convertView.findViewById(R.id.item_services_status);
        }
    }

}
