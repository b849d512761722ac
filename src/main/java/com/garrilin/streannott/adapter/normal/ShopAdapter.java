/*
 * Shows purchasable package plans as striped rows with a title, a description, a buy or free
 * button, and an access-code field. The currency label is fixed when the adapter is built: the
 * full reseller record is used first, then the basic one, then "USD". A free plan's button calls
 * RetrofitTasks.buyFreePlan, and an unpurchased paid plan's button passes the plan to
 * ShopAdapterInteracted.buy. Tapping the code field opens a dialog that posts the entered code for
 * that row's plan. On success the stored user services are updated, the plan is marked purchased,
 * and the row's purchase controls are hidden.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class ShopAdapter extends ArrayAdapter<PackagePlan> {
    private final Context context;
    private final ShopAdapterInteracted shopAdapterInteracted;
    /**
     * These field initialisers run before the constructor body, which reads both records to pick
     * the currency; later changes to the stored reseller do not reach an existing adapter.
     */
    ResellerDTO resellerBeta = SharedPreferencesHelper.getFullReseller();
    BasicResellerDTO reseller = SharedPreferencesHelper.getResellerBasic();
    String currency;

    public ShopAdapter(Context con, ShopAdapterInteracted shopAdapterInteracted) {
        super(con, 0);
        context = con;
        this.shopAdapterInteracted = shopAdapterInteracted;
        if (resellerBeta != null && resellerBeta.getCurrency() != null) {
            // The full record wins when it has a currency; for example, a stored "eur" becomes
            // "EUR".
            currency = resellerBeta.getCurrency().toUpperCase();
        } else if (reseller != null && reseller.getCurrency() != null) {
            currency = reseller.getCurrency().toUpperCase();
        } else {
            // The default used when neither record gives a currency. Because every path sets
            // currency, the null check in getView always passes.
            currency = "USD";
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PackagePlan item = getItem(position);

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        //  setting wrapper background - to make striped effect
        if (position % 2 == 0)
            viewHolder.item_shop_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        else
            viewHolder.item_shop_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));

        // Title and description are set only when present; otherwise a recycled row keeps the
        // previous plan's text.
        if (item.getPackagePlanInfo() != null) {
            if (viewHolder.item_shop_title != null && item.getPackagePlanInfo().getName() != null)
                viewHolder.item_shop_title.setText(item.getPackagePlanInfo().getName());

            if (viewHolder.item_shop_description != null && item.getPackagePlanInfo().getDescription() != null)
                viewHolder.item_shop_description.setText(item.getPackagePlanInfo().getDescription());
        }

        //show buy button when needed
        if (viewHolder.item_shop_button != null) {
            // A price of 0 relabels the button as free. This branch changes neither the button's
            // nor the code wrapper's visibility, which stay as the layout or the previous bind
            // left them.
            if(item.getPrice() == 0){
                viewHolder.item_shop_button.setText(context.getString(R.string.free));
                //for free plan
                viewHolder.item_shop_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RetrofitTasks.buyFreePlan(context, item.getId(), "package_plan");
                    }
                });
            }else if (item.getPrice() > 0) {
                if (currency != null) {
                    // An unpurchased paid plan shows both the buy button and the code field; a
                    // purchased one hides both.
                    if (!item.isPurchased()) {
                        // Buy button
                        viewHolder.item_shop_button.setVisibility(View.VISIBLE);
                        viewHolder.item_shop_code_wrapper.setVisibility(View.VISIBLE);
                        // The label joins the buy_for string, the currency code and the price as
                        // formatted by Helper.convertPrice for that currency.
                        viewHolder.item_shop_button.setText(context.getString(R.string.buy_for) + " " + currency.toUpperCase() + " " + Helper.convertPrice(currency.toUpperCase(), item.getPrice()));
                        viewHolder.item_shop_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the whole plan to the listener; this row is not changed
                                // here.
                                shopAdapterInteracted.buy(item);
                            }
                        });
                    } else {
                        //hide item when is bought
                        viewHolder.item_shop_button.setVisibility(View.GONE);
                        viewHolder.item_shop_code_wrapper.setVisibility(View.GONE);
                    }
                }
            } else {
                // if not free or buy
                viewHolder.item_shop_button.setVisibility(View.GONE);
                viewHolder.item_shop_code_wrapper.setVisibility(View.GONE);
            }
        }


        // The code field acts as a trigger: clicking it opens a dialog in which the code is typed.
        if (viewHolder.item_shop_code != null) {
            //Clicked when user enters an access code for the package plan
            viewHolder.item_shop_code.setOnClickListener(new View.OnClickListener() {
                // Keeps the row position from bind time. getItem(pos) is looked up again when a
                // code is submitted, so if the data has changed since binding, the id sent comes
                // from whatever plan is then at that position.
                private final int pos = position;

                @Override
                public void onClick(View v) {

                    // The dialog is shown by the helper before getButton is called; its layout
                    // holds R.id.alert_email_edittext, which the positive button reads.
                    final AlertDialog dialog = Helper.showAlertEnterCode(context, "", "" + context.getString(R.string.have_access_code));

                    // Replacing the positive button's listener keeps the dialog open until it is
                    // dismissed explicitly, so a rejected code leaves it up for another try.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String code = ((EditText) dialog.findViewById(R.id.alert_email_edittext)).getText().toString();

                            // Blank or whitespace-only input just closes the dialog without a
                            // request; otherwise the untrimmed text is sent with the plan id.
                            if (code.trim().length() > 0) {

                                // add new code
                                Call<UserServicesDTO> call = AppController.getInstance().getApiInterface().posetSetCouponCode(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), code, getItem(pos).getId());
                                call.enqueue(new Callback<UserServicesDTO>() {
                                    @Override
                                    public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> response) {

                                        Logger.log("posetSetCouponCode response ");
                                        if (response.isSuccessful() && response.body() != null) {
                                            // Stores the returned services through
                                            // SharedPreferencesHelper before the row is updated.
                                            SharedPreferencesHelper.putUserServices(response.body());

                                            // These changes go to the holder captured at bind
                                            // time; if that row view has since been recycled for
                                            // another position, that row's controls are the ones
                                            // hidden.
                                            viewHolder.item_shop_button.setVisibility(View.GONE);
                                            viewHolder.item_shop_code_wrapper.setVisibility(View.GONE);
                                            // Marking the plan purchased makes later binds of it
                                            // take the hidden branch above.
                                            item.setPurchased(true);

                                            if (dialog != null) {
                                                dialog.dismiss();
                                                Toast.makeText(context, context.getString(R.string.plan_purchased), Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            // A failed reply without an error body shows no
                                            // message and leaves the dialog open.
                                            if (response.errorBody() != null) {
                                                // The error body is parsed into a CustomError with
                                                // the Retrofit instance's converter.
                                                Converter<ResponseBody, CustomError> converter = AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0]);
                                                try {
                                                    CustomError error = converter.convert(response.errorBody());
                                                    // Code 646 adds a code-not-match toast. The
                                                    // wrong-code toast after the try runs whenever an
                                                    // error body exists, so it follows the 646 message,
                                                    // and after a parse failure it follows the catch's
                                                    // own toast.
                                                    if (error.getCode() == 646) {
                                                        Toast.makeText(context, context.getString(R.string.code_not_match), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(context, context.getString(R.string.wrong_access_code), Toast.LENGTH_SHORT).show();
                                                }
                                                Toast.makeText(context, context.getString(R.string.wrong_access_code), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                                        // A network failure is logged and reported with a
                                        // server-error toast; the dialog stays open.
                                        Logger.logError("posetSetCouponCode ", t);
                                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
        }

        return convertView;
    }


    /**
     * Holds each row's child views, looked up once per inflated row. The button, code field and
     * code wrapper are hidden together whenever a plan is bought or cannot be bought.
     */
    public static class ViewHolder {

        private final RelativeLayout item_shop_wrapper;
        public final TextView item_shop_title;
        public final TextView item_shop_description;
        private final Button item_shop_button;
        private final EditText item_shop_code;
        private final LinearLayout item_shop_code_wrapper;

        public ViewHolder(View convertView) {
            item_shop_wrapper = (RelativeLayout) convertView.findViewById(R.id.item_shop_wrapper);
            item_shop_title = (TextView) convertView.findViewById(R.id.item_shop_title);
            item_shop_description = (TextView) convertView.findViewById(R.id.item_shop_description);
            item_shop_button = (Button) convertView.findViewById(R.id.item_shop_button);
            item_shop_code = (EditText) convertView.findViewById(R.id.item_shop_code);
            item_shop_code_wrapper = (LinearLayout) convertView.findViewById(R.id.item_shop_code_wrapper);
        }
    }

}
