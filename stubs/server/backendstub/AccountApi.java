// Part of the backend stand-in (see BackendStub): the endpoints of the account: register, password reset, login code, social sign-up, profile, shop, payment cards.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class AccountApi implements BackendStub.Area {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] CONTENT = {"channels", "radios", "vods", "shows", "news"};

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        if (!call.path.startsWith("web/services/user/")) {
            return null;
        }
        String path = call.path.substring("web/services/user/".length());
        if (!path.matches("package-plans|coupon-codes|buy-plan|subscription/cancel|services-all")) {
            return null;
        }
        JsonObject account = call.account();
        if (account == null) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
        }
        synchronized (call.stub) {
            return shop(call, path, account);
        }
    }

    /** The shop: the plans, coupons, free plans and cancelling a paid service. */
    private BackendStub.Reply shop(BackendStub.Call call, String path, JsonObject account) {
        JsonObject data = call.stub.data().getAsJsonObject("account");
        if (call.is("GET", ".*/package-plans")) {
            return new BackendStub.Reply(200, data.get("packagePlans"));
        }
        if (call.is("GET", ".*/services-all")) {
            return new BackendStub.Reply(200, services(account));
        }
        Map<String, String> form = call.form();
        if (call.is("POST", ".*/coupon-codes")) {
            // A code grants its plan; given a plan, the code must be one for that plan.
            for (JsonElement element : data.getAsJsonArray("couponCodes")) {
                JsonObject coupon = element.getAsJsonObject();
                String planId = coupon.get("packagePlanId").getAsString();
                if (coupon.get("code").getAsString().equalsIgnoreCase(String.valueOf(form.get("code")).trim())
                        && (form.get("packagePlanId") == null || form.get("packagePlanId").equals(planId))) {
                    return new BackendStub.Reply(200, grant(account, plan(data, planId), null));
                }
            }
            return new BackendStub.Reply(646, BackendStub.message(646, "Code does not match"));
        }
        if (call.is("POST", ".*/buy-plan")) {
            JsonObject plan = plan(data, form.get("planId"));
            if (plan == null || !plan.get("isForSale").getAsBoolean()) {
                return new BackendStub.Reply(404, BackendStub.message(404, "No such plan for sale"));
            }
            if (plan.get("price").getAsLong() > 0) {
                // A priced plan is paid at the web checkout, which adds it once paid.
                return new BackendStub.Reply(402, BackendStub.message(402, "The plan is paid at checkout"));
            }
            return new BackendStub.Reply(200, grant(account, plan, null));
        }
        if (call.is("POST", ".*/subscription/cancel")) {
            for (JsonElement element : services(account)) {
                JsonObject service = element.getAsJsonObject();
                if (service.get("id").getAsString().equals(form.get("serviceId"))) {
                    // Stays active until activeTo, as the list's "canceling" row tells.
                    service.addProperty("cancelingAtPeriodEnd", true);
                    service.addProperty("cancelingDate", System.currentTimeMillis());
                    service.addProperty("cancelingReason", "Canceled by the user");
                    return new BackendStub.Reply(200, services(account));
                }
            }
            return new BackendStub.Reply(404, BackendStub.message(404, "No such service"));
        }
        return new BackendStub.Reply(405, BackendStub.message(405, "Method not allowed"));
    }

    private static JsonObject plan(JsonObject data, String id) {
        for (JsonElement element : data.getAsJsonArray("packagePlans")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray services(JsonObject account) {
        JsonElement services = account.get("userServices");
        return services == null || services.isJsonNull() ? new JsonArray() : services.getAsJsonObject().getAsJsonArray("services");
    }

    /**
     * Adds the plan to the account: a service running for the plan's days, and the plan's content
     * joined to the user's. A user without services gets them. Answers the user's services.
     */
    static JsonObject grant(JsonObject account, JsonObject plan, String paymentResultId) {
        if (account.get("userServices") == null || account.get("userServices").isJsonNull()) {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("recordingSecondsAvalable", 0);
            fresh.addProperty("maxDevices", account.get("maxDevices").getAsInt());
            for (String kind : new String[]{"channels", "radios", "vods", "shows", "news", "youtubeVideos", "services", "purchasedContent"}) {
                fresh.add(kind, new JsonArray());
            }
            account.add("userServices", fresh);
        }
        JsonObject userServices = account.getAsJsonObject("userServices");
        long now = System.currentTimeMillis();
        JsonObject service = new JsonObject();
        service.addProperty("id", "svc-" + UUID.randomUUID());
        service.addProperty("activeFrom", now);
        service.addProperty("activeTo", now + plan.get("durationInDays").getAsLong() * DAY);
        service.addProperty("packagePlanId", plan.get("id").getAsString());
        service.addProperty("status", true);
        service.addProperty("cancelingAtPeriodEnd", false);
        service.add("packagePlan", plan.deepCopy());
        service.addProperty("paymentResultId", paymentResultId);
        userServices.getAsJsonArray("services").add(service);
        for (String kind : CONTENT) {
            JsonArray mine = userServices.getAsJsonArray(kind);
            for (JsonElement item : plan.getAsJsonArray(kind)) {
                if (!containsId(mine, item.getAsJsonObject().get("id").getAsString())) {
                    mine.add(item.deepCopy());
                }
            }
        }
        if (plan.has("recordingSecondsAvalable")) {
            userServices.addProperty("recordingSecondsAvalable", userServices.get("recordingSecondsAvalable").getAsLong()
                    + plan.get("recordingSecondsAvalable").getAsLong());
        }
        return userServices;
    }

    private static boolean containsId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
