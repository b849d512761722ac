// Part of the backend stand-in (see BackendStub): the endpoints of the account: register, password reset, login code, social sign-up, profile, shop, payment cards.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class AccountApi implements BackendStub.Area {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] CONTENT = {"channels", "radios", "vods", "shows", "news"};
    private static final String[] PROFILE_TEXTS = {"firstname", "lastname", "city", "state", "address", "phone", "country"};
    private static final Random RANDOM = new Random();

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        String path = call.path;
        if (!path.matches("web/services/(public/(register|social/[a-z]+|login-code)|user/forgot-password)|web/images/users/.+")
                && !path.matches("web/services/user/(package-plans|coupon-codes|buy-plan|subscription/cancel|services-all"
                + "|login-code|update|change-user-password|upload-image|payment-accounts(/[^/]+/default)?)")) {
            return null;
        }
        synchronized (call.stub) {
            JsonObject data = call.stub.data().getAsJsonObject("account");
            if (call.is("POST", "web/services/public/register")) {
                return register(call, data, null);
            }
            if (call.is("POST", "web/services/public/social/[a-z]+")) {
                return register(call, data, path.substring(path.lastIndexOf('/') + 1));
            }
            if (call.is("POST", "web/services/public/login-code")) {
                return loginWithCode(call, data);
            }
            if (call.is("POST", "web/services/user/forgot-password")) {
                return forgotPassword(call, data);
            }
            if (call.is("GET", "web/images/users/.+")) {
                return avatar(call, path.substring("web/images/users/".length()));
            }
            JsonObject account = call.account();
            if (account == null) {
                return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
            }
            path = path.substring("web/services/user/".length());
            if (path.startsWith("payment-accounts")) {
                return paymentAccounts(call, account);
            }
            if (path.matches("package-plans|coupon-codes|buy-plan|subscription/cancel|services-all")) {
                return shop(call, data, account);
            }
            return profile(call, data, account);
        }
    }

    /**
     * A new account from the form, or (social) the account of that network's user, whose password
     * is the network's latest token. 622 when the username is taken; a coupon answered in the
     * registration-coupon poll is applied, 632 (no such code) or 633 (not active) when it can't be.
     */
    private BackendStub.Reply register(BackendStub.Call call, JsonObject data, String network) {
        JsonObject form = call.json().getAsJsonObject();
        String username = text(form, "username");
        String password = text(form, "password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            return new BackendStub.Reply(400, BackendStub.message(400, "Username and password are required"));
        }
        JsonObject taken = find(call.stub, username);
        if (taken != null) {
            if (network == null || !network.equals(text(taken, "social"))) {
                return new BackendStub.Reply(622, BackendStub.message(622, "Username or e-mail exists"));
            }
            taken.addProperty("password", password);
            return new BackendStub.Reply(200, taken.get("user"));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", "u-" + UUID.randomUUID());
        user.addProperty("username", username);
        user.add("image", null);
        user.addProperty("balance", 0);
        user.addProperty("balanceInsideGame", 0);
        user.addProperty("acceptedSelfieAdsTerms", false);
        user.addProperty("blockedForInsideChat", false);
        for (String list : new String[]{"favoriteChannelIds", "favoriteRadioIds", "favoriteVodIds", "userVideos", "reminders"}) {
            user.add(list, new JsonArray());
        }
        applyProfile(user, form);
        JsonObject account = new JsonObject();
        account.addProperty("username", username);
        account.addProperty("email", username);
        account.addProperty("password", password);
        account.addProperty("social", network);
        account.addProperty("active", true);
        account.addProperty("maxDevices", data.get("maxDevicesOfNewAccounts").getAsInt());
        account.add("devices", new JsonArray());
        account.add("user", user);
        account.add("userServices", null);
        call.stub.data().getAsJsonArray("accounts").add(account);

        String coupon = couponAnswer(call.stub.data(), form);
        int status = 0;
        if (coupon != null) {
            JsonObject code = coupon(data, coupon);
            if (code == null) {
                return new BackendStub.Reply(632, BackendStub.message(632, "Coupon does not exist"));
            }
            if (code.has("active") && !code.get("active").getAsBoolean()) {
                return new BackendStub.Reply(633, BackendStub.message(633, "Coupon is not active"));
            }
            grant(account, plan(data, code.get("packagePlanId").getAsString()), null);
            status = 1;
        }
        user.addProperty("couponCodeStatus", status);
        return new BackendStub.Reply(200, user);
    }

    /** The answer given to the reseller's registration-coupon poll, or null. */
    private static String couponAnswer(JsonObject all, JsonObject form) {
        if (!form.has("additionalFields") || !form.get("additionalFields").isJsonObject()) {
            return null;
        }
        for (JsonElement poll : all.getAsJsonArray("polls")) {
            String answer = text(form.getAsJsonObject("additionalFields"), text(poll.getAsJsonObject(), "id"));
            if ("registration-coupon".equals(text(poll.getAsJsonObject(), "type")) && answer != null && !answer.trim().isEmpty()) {
                return answer.trim();
            }
        }
        return null;
    }

    /** Sends the reset mail (kept in the outbox) to a stored address; another address is refused. */
    private BackendStub.Reply forgotPassword(BackendStub.Call call, JsonObject data) {
        String email = String.valueOf(call.form().get("email")).trim();
        JsonObject account = find(call.stub, email);
        if (account == null) {
            return new BackendStub.Reply(404, BackendStub.message(404, "No account with this e-mail"));
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", email);
        mail.addProperty("subject", "Password reset for " + account.get("username").getAsString());
        mail.addProperty("sentAt", System.currentTimeMillis());
        data.getAsJsonArray("outbox").add(mail);
        return new BackendStub.Reply(200, BackendStub.message(200, "Sent"));
    }

    /** A typed code of a signed-in user gives its username and a one-time password to sign in with. */
    private BackendStub.Reply loginWithCode(BackendStub.Call call, JsonObject data) {
        String typed = String.valueOf(call.form().get("code")).trim();
        long lifetime = data.get("loginCodeLifetimeSeconds").getAsLong() * 1000;
        for (JsonElement element : call.stub.data().getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            JsonElement code = account.get("loginCode");
            if (code != null && code.getAsJsonObject().get("code").getAsString().equals(typed)
                    && code.getAsJsonObject().get("date").getAsLong() + lifetime > System.currentTimeMillis()) {
                account.remove("loginCode");
                String oneTime = UUID.randomUUID().toString();
                account.addProperty("oneTimePassword", oneTime);
                JsonObject answer = new JsonObject();
                answer.addProperty("usr", account.get("username").getAsString());
                answer.addProperty("code", oneTime);
                return new BackendStub.Reply(200, answer);
            }
        }
        return new BackendStub.Reply(404, BackendStub.message(404, "Invalid code"));
    }

    /**
     * Whether the password is the account's one-time password from a login code. It stays valid for
     * the account (the app keeps it as the user's password for its later sign-ins) until a newer code replaces it.
     */
    static boolean takesOneTimePassword(JsonObject account, String password) {
        JsonElement oneTime = account.get("oneTimePassword");
        return oneTime != null && oneTime.getAsString().equals(password);
    }

    /** The signed-in user's profile: a login code, the profile's fields, the password, the picture. */
    private BackendStub.Reply profile(BackendStub.Call call, JsonObject data, JsonObject account) {
        JsonObject user = account.getAsJsonObject("user");
        if (call.is("GET", ".*/login-code")) {
            String code;
            do {
                code = String.format("%06d", RANDOM.nextInt(1000000));
            } while (codeInUse(call.stub, code));
            JsonObject loginCode = new JsonObject();
            loginCode.addProperty("code", code);
            loginCode.addProperty("date", System.currentTimeMillis());
            account.add("loginCode", loginCode);
            return new BackendStub.Reply(200, loginCode);
        }
        if (call.is("POST", ".*/update")) {
            JsonObject form = call.json().getAsJsonObject();
            String username = text(form, "username");
            if (username != null && !username.equals(account.get("username").getAsString())) {
                if (find(call.stub, username) != null) {
                    return new BackendStub.Reply(622, BackendStub.message(622, "Username or e-mail exists"));
                }
                call.stub.rename(account.get("username").getAsString(), username);
                account.addProperty("username", username);
                user.addProperty("username", username);
            }
            applyProfile(user, form);
            return new BackendStub.Reply(200, user);
        }
        if (call.is("POST", ".*/change-user-password")) {
            Map<String, String> form = call.form();
            if (!account.get("password").getAsString().equals(form.get("oldPassword"))) {
                return new BackendStub.Reply(630, BackendStub.message(630, "Invalid old password"));
            }
            if (form.get("newPassword") == null || form.get("newPassword").length() < 6) {
                return new BackendStub.Reply(400, BackendStub.message(400, "The new password is too short"));
            }
            account.addProperty("password", form.get("newPassword"));
            return new BackendStub.Reply(200, BackendStub.message(200, "Password changed"));
        }
        if (call.is("POST", ".*/upload-image")) {
            byte[] image = part(call, "upfile");
            if (image == null || image.length == 0) {
                return new BackendStub.Reply(400, BackendStub.message(400, "No image in part upfile"));
            }
            account.addProperty("avatar", Base64.getEncoder().encodeToString(image));
            user.addProperty("image", call.stub.baseUrl() + "web/images/users/" + user.get("id").getAsString());
            return new BackendStub.Reply(200, user);
        }
        return new BackendStub.Reply(405, BackendStub.message(405, "Method not allowed"));
    }

    private static BackendStub.Reply avatar(BackendStub.Call call, String userId) {
        for (JsonElement element : call.stub.data().getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.has("avatar") && userId.equals(text(account.getAsJsonObject("user"), "id"))) {
                byte[] image = Base64.getDecoder().decode(account.get("avatar").getAsString());
                return BackendStub.Reply.bytes(200, image.length > 3 && image[1] == 'P' ? "image/png" : "image/jpeg", image);
            }
        }
        return new BackendStub.Reply(404, null);
    }

    /** The bytes of one part of a multipart/form-data body. */
    private static byte[] part(BackendStub.Call call, String name) {
        if (call.contentType == null || !call.contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + call.contentType.substring(call.contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String body = new String(call.raw, StandardCharsets.ISO_8859_1);
        int header = body.indexOf("name=\"" + name + "\"");
        int start = header < 0 ? -1 : body.indexOf("\r\n\r\n", header);
        int end = start < 0 ? -1 : body.indexOf("\r\n" + boundary, start + 4);
        return end < 0 ? null : body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The saved cards: list, add (checked as a card processor would; only the last digits are kept), make default. */
    private BackendStub.Reply paymentAccounts(BackendStub.Call call, JsonObject account) {
        if (!account.has("paymentAccounts")) {
            account.add("paymentAccounts", new JsonArray());
        }
        JsonArray cards = account.getAsJsonArray("paymentAccounts");
        if (call.is("GET", ".*/payment-accounts")) {
            return new BackendStub.Reply(200, cards);
        }
        if (call.is("POST", ".*/payment-accounts")) {
            JsonObject card = call.json().getAsJsonObject();
            String number = String.valueOf(text(card, "cardNumber"));
            int year = card.has("expYear") ? card.get("expYear").getAsInt() : 0;
            year = year < 100 ? 2000 + year : year;
            int month = card.has("expMonth") ? card.get("expMonth").getAsInt() : 0;
            Calendar now = Calendar.getInstance();
            if (!luhn(number) || month < 1 || month > 12
                    || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                return new BackendStub.Reply(400, BackendStub.message(400, "Invalid card"));
            }
            JsonObject saved = new JsonObject();
            saved.addProperty("id", "card-" + UUID.randomUUID());
            saved.addProperty("cardName", "**** **** **** " + number.substring(number.length() - 4));
            saved.addProperty("expMonth", month);
            saved.addProperty("expYear", year);
            saved.addProperty("defaultCard", false);
            cards.add(saved);
            if (cards.size() == 1 || card.has("defaultCard") && card.get("defaultCard").getAsBoolean()) {
                makeDefault(cards, saved.get("id").getAsString());
            }
            return new BackendStub.Reply(200, cards);
        }
        if (call.is("POST", ".*/payment-accounts/[^/]+/default")) {
            String id = call.path.split("/")[4];
            if (!makeDefault(cards, id)) {
                return new BackendStub.Reply(404, BackendStub.message(404, "No such card"));
            }
            return new BackendStub.Reply(200, cards);
        }
        return new BackendStub.Reply(405, BackendStub.message(405, "Method not allowed"));
    }

    private static boolean makeDefault(JsonArray cards, String id) {
        boolean found = false;
        for (JsonElement card : cards) {
            found |= card.getAsJsonObject().get("id").getAsString().equals(id);
        }
        for (JsonElement card : cards) {
            if (found) {
                card.getAsJsonObject().addProperty("defaultCard", card.getAsJsonObject().get("id").getAsString().equals(id));
            }
        }
        return found;
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    /** The profile fields of a register or update form onto the user; poll answers as the user's answers. */
    private static void applyProfile(JsonObject user, JsonObject form) {
        for (String field : PROFILE_TEXTS) {
            if (form.has(field)) {
                user.add(field, form.get(field));
            }
        }
        for (String field : new String[]{"dateOfBirth", "gender", "zip"}) {
            user.addProperty(field, form.has(field) ? form.get(field).getAsLong() : 0);
        }
        JsonArray answers = new JsonArray();
        if (form.has("additionalFields") && form.get("additionalFields").isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : form.getAsJsonObject("additionalFields").entrySet()) {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", field.getKey());
                answer.add("answer", field.getValue());
                answers.add(answer);
            }
        }
        user.add("pollAnswers", answers);
    }

    /** The account whose username or e-mail this is (letter case aside). */
    private static JsonObject find(BackendStub stub, String name) {
        for (JsonElement element : stub.data().getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (name.trim().equalsIgnoreCase(text(account, "username")) || name.trim().equalsIgnoreCase(text(account, "email"))) {
                return account;
            }
        }
        return null;
    }

    private static boolean codeInUse(BackendStub stub, String code) {
        for (JsonElement account : stub.data().getAsJsonArray("accounts")) {
            JsonElement loginCode = account.getAsJsonObject().get("loginCode");
            if (loginCode != null && code.equals(loginCode.getAsJsonObject().get("code").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = field == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The shop: the plans, coupons, free plans and cancelling a paid service. */
    private BackendStub.Reply shop(BackendStub.Call call, JsonObject data, JsonObject account) {
        if (call.is("GET", ".*/package-plans")) {
            return new BackendStub.Reply(200, data.get("packagePlans"));
        }
        if (call.is("GET", ".*/services-all")) {
            return new BackendStub.Reply(200, services(account));
        }
        Map<String, String> form = call.form();
        if (call.is("POST", ".*/coupon-codes")) {
            // An active code grants its plan; given a plan, the code must be one for that plan.
            JsonObject coupon = coupon(data, String.valueOf(form.get("code")).trim());
            if (coupon == null || coupon.has("active") && !coupon.get("active").getAsBoolean()
                    || form.get("packagePlanId") != null && !form.get("packagePlanId").equals(coupon.get("packagePlanId").getAsString())) {
                return new BackendStub.Reply(646, BackendStub.message(646, "Code does not match"));
            }
            return new BackendStub.Reply(200, grant(account, plan(data, coupon.get("packagePlanId").getAsString()), null));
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

    private static JsonObject coupon(JsonObject data, String code) {
        for (JsonElement element : data.getAsJsonArray("couponCodes")) {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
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
     * paymentResultId: the payment of a paid plan (one the user may cancel), null for a free one.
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
