/*
 * Tests the shop of the signed-in demo user against a fresh backend: which plans are listed, what
 * a free plan, a coupon and an empty code do, and the intent a priced plan starts. openShop signs
 * in, builds the shop and waits for its plans. tapPlan clicks a plan found by its text, and holds
 * checks the services kept by SharedPreferencesHelper. signInAtLogin is package-visible, and
 * SettingsJobTest also calls it in its setup.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendStub;

/** The shop: plans listed, a free plan and coupons reach the server, a priced plan opens the checkout. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs the demo user in through the login screen, up to the home screen's start. */
    static void signInAtLogin() {
        // A null result from AppDriver.signInAtLogin fails the test here with a plain message.
        assertNotNull("login never reached the home screen", AppDriver.signInAtLogin("demouser", "demo1234"));
    }

    /** Signed in, the shop open and its plans loaded. */
    static ShopActivity openShop() {
        signInAtLogin();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Waits 1500 ms so the plans are loaded before tapPlan reads the list.
        AppDriver.settle(1500);
        return shop;
    }

    private static void tapPlan(ShopActivity shop, String name) {
        ListView plans = shop.findViewById(R.id.plan_listview);
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            if (AppDriver.shows(plans.getAdapter().getView(i, null, plans), name)) {
                // Clicks the first row that shows the name, with a null view and its position
                // passed as the id. A name that no row shows fails the test.
                plans.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no plan " + name);
    }

    private static boolean holds(String planId) {
        // Reads the services kept in SharedPreferencesHelper, not the backend, so it sees only
        // what the app stored from the server's answer.
        for (ServiceDTO service : SharedPreferencesHelper.getUserServicesDTO().getServices()) {
            if (planId.equals(service.getPackagePlanId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void plansForSaleAreListedAndAFreePlanIsAdded() {
        ShopActivity shop = openShop();
        ListView plans = shop.findViewById(R.id.plan_listview);
        // Exactly three plans are listed, and the message says the plan not for sale is left out.
        assertEquals("the plan not for sale is hidden", 3, plans.getAdapter().getCount());

        tapPlan(shop, "Kids week");
        AppDriver.settle(1500);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        // Tapping the free plan activates it and shows a dialog titled
        // successfully_activated_free_title, after which the plan is among the stored services.
        assertEquals(shop.getString(R.string.successfully_activated_free_title), title.getText().toString());
        assertTrue("the free plan is not among the user's services", holds("plan-free"));
    }

    @Test
    public void aCouponForThePlanAddsItAndAWrongOneIsRefused() {
        ShopActivity shop = openShop();
        tapPlan(shop, "Premium month");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_shop_code)).setText("WRONG");
        dialog.findViewById(R.id.dialog_shop_enter).performClick();
        AppDriver.settle(1000);
        // A code that does not match is refused with code_not_match, and the plan stays out of the
        // stored services.
        assertEquals(shop.getString(R.string.code_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(holds("plan-premium"));

        // The plan is tapped again and the newest dialog is read, so the right code goes into a
        // fresh dialog.
        tapPlan(shop, "Premium month");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_shop_code)).setText("PREMIUM30");
        dialog.findViewById(R.id.dialog_shop_enter).performClick();
        AppDriver.settle(1000);
        // PREMIUM30 is accepted with plan_purchased, and the plan then appears among the stored
        // services.
        assertEquals(shop.getString(R.string.plan_purchased), ShadowToast.getTextOfLatestToast());
        assertTrue(holds("plan-premium"));
    }

    @Test
    public void anEmptyCodeLeavesTheCodeButtonUsable() {
        ShopActivity shop = openShop();
        shop.findViewById(R.id.shop_code_btn).performClick();
        // An empty code shows enter_code, and the button must stay enabled so another code can be
        // tried.
        assertEquals(shop.getString(R.string.enter_code), ShadowToast.getTextOfLatestToast());
        assertTrue(shop.findViewById(R.id.shop_code_btn).isEnabled());
    }

    @Test
    public void aPricedPlanOpensTheCheckout() {
        ShopActivity shop = openShop();
        tapPlan(shop, "Premium month");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_shop_buy).performClick();
        Intent checkout = AppDriver.nextStartedActivity(1000);
        assertEquals(WebViewActivity.class.getName(), checkout.getComponent().getClassName());
        // No web url extra is expected; the checkout is described by dataId, datatype and token
        // instead.
        assertNull("the checkout must load the buy page", checkout.getStringExtra("intentWebURL"));
        assertEquals("plan-premium", checkout.getStringExtra("dataId"));
        assertEquals("package_plan", checkout.getStringExtra("datatype"));
        // The token extra must equal the access token stored at sign-in.
        assertEquals(SharedPreferencesHelper.getAccessToken(), checkout.getStringExtra("token"));
    }
}
