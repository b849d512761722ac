/*
 * Shows the package plans that are for sale and lets the user pay for one, unlock it with a code,
 * claim a free one, or redeem a voucher for the whole shop. onCreate binds views in init and then
 * calls getPlans, whose callback hands the server list to populatePlans. populatePlans filters the
 * list, marks plans the user already holds, and installs a click handler that routes each plan by
 * price to a dialog (buyClicked or submitCode) or to a free-plan request. The fields currency and
 * resellerDTO are filled by populatePlans and read later by buyClicked and onBackPressed.
 * paramPackageId keeps the last free plan id so TokenRefreshBroadcastReceiver can repeat that
 * request when a token broadcast arrives.
 */
package com.garrilin.streannott.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ShopAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.RecreateFragmentInterface;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.PackagePlanDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class ShopActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface,ShopAdapterInteracted {
    private ListView plan_listview;
    private String currency;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    private View progress;
    private String paramPackageId;
    private EditText shop_code_edit_text;
    private Button shop_code_btn;
    private Target actionBarIconTarget;
    private ResellerDTO resellerDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView, so strings and layouts
        // loaded afterwards use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

        new FirebaseAnalyticsBundleBuilder().appendScreen("Shop").buildAndSend("OpenScreen");

        // init must run before getPlans, because the request callbacks use progress and
        // plan_listview, which init assigns.
        init();

        getPlans();

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // The receiver is registered as not exported, so only this app's broadcasts with this
        // action reach it; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // ignored so that super.onDestroy still runs.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


    /**
     * Retrofit gives a null body for an unsuccessful response, and populatePlans treats null as an
     * empty list, which leads to the empty-shop alert. Both callbacks hide the progress view.
     */
    private void getPlans() {
        AppController.getInstance().getApiInterface().getPackagePlans(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<List<PackagePlanDTO>>() {
            @Override
            public void onResponse(Call<List<PackagePlanDTO>> call, Response<List<PackagePlanDTO>> response) {
                populatePlans(response.body());
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<List<PackagePlanDTO>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Toast.makeText(ShopActivity.this, getString(R.string.server_error_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Currency comes from the full reseller when one is stored, and otherwise from the basic
     * reseller. Only plans whose isForSale flag is set become PackagePlan rows. If no row is left,
     * no list is shown; an alert appears instead, and its OK button goes back.
     */
    private void populatePlans(List<PackagePlanDTO> all) {
        List<PackagePlan> planList = new ArrayList<>();
        currency = "";
        resellerDTO = SharedPreferencesHelper.getFullReseller();
        if (resellerDTO != null) {
            currency = resellerDTO.getCurrency();
        } else {
            currency = SharedPreferencesHelper.getResellerBasic().getCurrency();
        }

        if (all != null) {
            for (PackagePlanDTO p : all) {
                if (p.getIsForSale()) {
                    planList.add(new PackagePlan(p));
                }
            }
        }


        if (planList.size() > 0) {

            List<ServiceDTO> userServicesList = null;

            try {
                // getUserServicesDTO may give null or throw; any exception leaves the list null,
                // so no plan is marked purchased.
                userServicesList = SharedPreferencesHelper.getUserServicesDTO().getServices();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (userServicesList != null && !userServicesList.isEmpty()) {
                for (ServiceDTO s : userServicesList) {
                    for (PackagePlan p : planList) {
                        if (s.getPackagePlanId().equals(p.getId())) {
                            // activeTo is compared with System.currentTimeMillis, so it is epoch
                            // milliseconds. A service that ended one second ago leaves its plan
                            // unpurchased and open to buying again.
                            if (s.getActiveTo() > System.currentTimeMillis()) {
                                p.setPurchased(true);
                            }
                        }
                    }
                }
            }


            // This activity implements ShopAdapterInteracted, whose buy method forwards to
            // buyClicked.
            ShopAdapter adapter = new ShopAdapter(this, this);
            adapter.addAll(planList);
            plan_listview.setAdapter(adapter);

            plan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                    Logger.log("plan_listview onItemClick");
                    // The cast relies on the adapter holding only the PackagePlan rows added
                    // above.
                    final PackagePlan item = (PackagePlan) adapter.getItemAtPosition(position);
                    if (item != null) {
                        if (item.isPurchased()) {
                            // already purchased plans are not offered again
                        } else {
                            // A positive price opens the buy, cancel and code dialog. A price of
                            // exactly zero requests the free plan. A negative price does nothing.
                            if (item.getPrice() > 0) {

                                // The layout is inflated with no parent because the dialog hosts
                                // it. Each button handler cancels the dialog before acting.
                                final View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_shop, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(ShopActivity.this);

                                builder.setView(dialoglayout).setCancelable(true);
                                final AlertDialog shopDialog = builder.create();

                                shopDialog.show();
                                dialoglayout.findViewById(R.id.dialog_shop_buy).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shopDialog.cancel();
                                        buyClicked(item);
                                    }
                                });

                                dialoglayout.findViewById(R.id.dialog_shop_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shopDialog.cancel();
                                    }
                                });

                                dialoglayout.findViewById(R.id.dialog_shop_enter).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shopDialog.cancel();
                                        // A blank or whitespace-only code just closes the dialog
                                        // with no request; any other code is sent untrimmed.
                                        String code = ((TextView) dialoglayout.findViewById(R.id.dialog_shop_code)).getText().toString();
                                        if (!code.trim().isEmpty()) {
                                            submitCode(item, code);
                                        }
                                    }
                                });

                            } else if (item.getPrice() == 0) {

                                // The id is stored so TokenRefreshBroadcastReceiver can repeat
                                // buyFreePlan for the same plan when a "buyFreePlan" broadcast
                                // arrives.
                                paramPackageId = item.getId();
                                RetrofitTasks.buyFreePlan(ShopActivity.this, item.getId(), "package_plan");
                            }

                        }

                    }
                }
            });
        } else {
            // Setting a listener on the positive button means pressing OK runs onBackPressed,
            // which sends a user with no stored account to a login screen.
            Helper.showAlert(this, getString(R.string.shop_list_empty), getString(R.string.dont_have_shop), getString(R.string.ok))
                    .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Payment needs a stored user with a non-empty country. Without one, an alert's OK button
     * opens ProfileActivity. Otherwise WebViewActivity opens with the plan name, the converted
     * amount, the id, the type "package_plan", the currency and the access token.
     */
    private void buyClicked(final PackagePlan item) {

        UserDTO user = SharedPreferencesHelper.getUser();
        if (user != null && user.getCountry() != null && !user.getCountry().equals("")) {

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("name", item.getPackagePlanInfo().getName());
            // Helper.convertPrice gets the upper-cased currency code and the raw price, and its
            // result travels as a string extra.
            intent.putExtra("amount", String.valueOf(Helper.convertPrice(currency.toUpperCase(), item.getPrice())));
            intent.putExtra("dataId", item.getId());
            intent.putExtra("datatype", "package_plan");
            intent.putExtra("currency", currency);
            intent.putExtra("token", SharedPreferencesHelper.getAccessToken());
            startActivity(intent);
        } else {
            Helper.showAlert(this, getString(R.string.need_more_info_title), getString(R.string.need_more_info_text), getString(R.string.ok))
                    .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ShopActivity.this, ProfileActivity.class));
                }
            });
        }
    }

    /**
     * On success, the returned services are stored and the plan is flagged purchased; the list is
     * not reloaded here. For an error body, error code 646 shows code_not_match, while any other
     * code or a conversion failure shows wrong_access_code. An unsuccessful response with no error
     * body shows nothing. A network failure shows server_error.
     */
    private void submitCode(final PackagePlan plan, final String code) {
        AppController.getInstance().getApiInterface().posetSetCouponCode(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), code, plan.getId()).enqueue(new Callback<UserServicesDTO>() {
            @Override
            public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> response) {
                Logger.log("posetSetCouponCode response ");
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putUserServices(response.body());
                    plan.setPurchased(true);
                    Toast.makeText(ShopActivity.this, getString(R.string.plan_purchased), Toast.LENGTH_SHORT).show();
                } else {
                    if (response.errorBody() != null) {
                        // The converter comes from the underlying Retrofit instance, so the error
                        // body is parsed with the same converter setup as normal responses.
                        Converter<ResponseBody, CustomError> errorConverter = AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0]);
                        try {
                            CustomError error = errorConverter.convert(response.errorBody());
                            if (error.getCode() == 646) {
                                Toast.makeText(ShopActivity.this, getString(R.string.code_not_match), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(ShopActivity.this, getString(R.string.wrong_access_code), Toast.LENGTH_SHORT).show();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ShopActivity.this, getString(R.string.wrong_access_code), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                Logger.logError("posetSetCouponCode ", t);
                Toast.makeText(ShopActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void init() {
        progress = findViewById(R.id.progress);
        plan_listview = (ListView) findViewById(R.id.plan_listview);
        shop_code_edit_text = (EditText) findViewById(R.id.shop_code_edit_text);
        shop_code_btn = (Button) findViewById(R.id.shop_code_btn);

        // The button disables itself before submitting, so repeated taps do not send the same
        // voucher twice. submitCodeAll enables it again on empty input and in both voucher
        // callbacks.
        shop_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shop_code_btn.setEnabled(false);
                submitCodeAll();
            }
        });
    }

    private void submitCodeAll() {
        // Input counts only if its trimmed text is non-empty; the voucher is sent untrimmed. After
        // a successful redemption, getPlans reloads the list so it reflects the voucher.
        if (shop_code_edit_text != null && shop_code_edit_text.getText() != null && shop_code_edit_text.getText().toString().trim().length() > 0) {

            Helper.hideKeyboard(this, shop_code_edit_text);
            RetrofitTasks.useCouponCodeVoucher(this, shop_code_edit_text.getText().toString(), new RecreateFragmentInterface() {
                @Override
                public void recreateFragment() {
                    getPlans();
                    shop_code_btn.setEnabled(true);
                }

                @Override
                public void error() {
                    shop_code_btn.setEnabled(true);
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.enter_code), Toast.LENGTH_LONG).show();
            shop_code_btn.setEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The options menu appears only when a user is stored; returning false hides it for
        // everyone else.
        if (SharedPreferencesHelper.getUser() != null) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A selected fragment that handles back itself ends the handling here.
        if ((selectedFragment != null && selectedFragment.onBackPressed())) {
            return;
        }
        // With no stored user, back opens a login screen instead of closing the shop. The flags
        // come from the full reseller when populatePlans stored one, and otherwise from the basic
        // reseller. Example: kind "stb", restricted true and restrictedSTB false make both
        // conditions false, so LoginConnectActivity opens.
        if (SharedPreferencesHelper.getUser() == null) {
            Device device = SharedPreferencesHelper.getDevice();
            BasicResellerDTO basicReseller = SharedPreferencesHelper.getResellerBasic();
            boolean restricted = resellerDTO != null ? resellerDTO.isRestrictUserRegistrationFromApp() : basicReseller.isRestrictUserRegistrationFromApp();
            boolean restrictedSTB = resellerDTO != null ? resellerDTO.isRestrictUserRegistrationFromAppSTB() : basicReseller.isRestrictUserRegistrationFromAppSTB();
            if (restricted && !device.getKind().equals("stb") || (restrictedSTB && device.getKind().equals("stb"))) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, LoginConnectActivity.class));
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void buy(Object object) {
        buyClicked((PackagePlan) object);
    }


    /**
     * The receiver repeats the request named by the "tokenBroadcastInfo" extra: buyFreePlan with
     * the stored paramPackageId, getUserServices, or getUser; any other value is ignored. It is an
     * inner class so it can use ShopActivity.this and paramPackageId.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent != null && intent.getExtras() != null) {
                if (intent.hasExtra("tokenBroadcastInfo")) {
                    String rebroadcastFlag = intent.getStringExtra("tokenBroadcastInfo");

                    if (rebroadcastFlag.equals("buyFreePlan")) {
                        RetrofitTasks.buyFreePlan(ShopActivity.this, paramPackageId, "package_plan");
                    } else if (rebroadcastFlag.equals("getUserServices")) {
                        RetrofitTasks.getOnlyUserServices(ShopActivity.this);
                    } else if (rebroadcastFlag.equals("getUser")) {
                        RetrofitTasks.getOnlyUser(ShopActivity.this,true);
                    }
                }
            }

        }
    }
}
