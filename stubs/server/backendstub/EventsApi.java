// Part of the backend stand-in (see BackendStub): the endpoints of events and tickets: the events, reservations, bought tickets, passes, the warder's scans.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static backendstub.BackendStub.message;

/**
 * Events come from the data ("events.list", each with its ticket types); a reservation holds tickets
 * for the user until bought ("events.reservations"); sharing an event gives the user a referral
 * ("events.referrals") whose app link opens the event and credits the sales it brings. Warders
 * ("events.warders") mark bought tickets as used at the door.
 */
final class EventsApi implements BackendStub.Area {
    private static final Pattern EVENT = Pattern.compile("web/services/user/events/([^/]+)(/.*)?");
    private static final Pattern TICKET_TYPE = Pattern.compile("/ticket-types/([^/]+)/(reservations|buy)");

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        if (call.is("GET", "web/qr-code")) {
            return qrCode(call.query.get("text"));
        }
        if (!call.path.matches("web/services/(user/(events|bought-tickets|reservations)|warder/reservations)(/.*)?")) {
            return null;
        }
        JsonObject account = call.account();
        if (account == null) {
            return new BackendStub.Reply(401, message(401, "Unauthorized"));
        }
        JsonObject data = call.stub.data().getAsJsonObject("events");
        synchronized (data) {
            return serve(call, account.getAsJsonObject("user"), data);
        }
    }

    private BackendStub.Reply serve(BackendStub.Call call, JsonObject user, JsonObject data) {
        BackendStub stub = call.stub;
        String username = user.get("username").getAsString();
        if (call.is("GET", "web/services/user/events")) {
            return new BackendStub.Reply(200, data.get("list"));
        }
        if (call.is("GET", "web/services/user/bought-tickets")) {
            JsonArray tickets = new JsonArray();
            for (JsonObject reservation : reservations(data, username, null, "bought")) {
                tickets.add(view(stub, data, reservation));
            }
            return new BackendStub.Reply(200, tickets);
        }
        if (call.is("GET", "web/services/user/events/referrer/[^/]+")) {
            JsonObject referral = find(data.getAsJsonArray("referrals"), "id", call.path.substring(call.path.lastIndexOf('/') + 1));
            return referral == null ? notFound("No such referral") : new BackendStub.Reply(200, event(data, str(referral, "eventId")));
        }
        if (call.is("GET", "web/services/user/reservations/[^/]+/pkpass")) {
            JsonObject reservation = find(data.getAsJsonArray("reservations"), "id", call.path.split("/")[4]);
            if (reservation == null || !username.equals(str(reservation, "username")) || !"bought".equals(str(reservation, "status"))) {
                return notFound("No such ticket");
            }
            return BackendStub.Reply.bytes(200, "application/vnd.apple.pkpass", pass(data, reservation));
        }
        if (call.path.startsWith("web/services/warder/")) {
            return warder(call, user, data);
        }
        Matcher path = EVENT.matcher(call.path);
        if (!path.matches()) {
            return null;
        }
        JsonObject event = event(data, path.group(1));
        if (event == null) {
            return notFound("No such event");
        }
        String rest = path.group(2) == null ? "" : path.group(2);
        if (call.method.equals("GET") && rest.isEmpty()) {
            return new BackendStub.Reply(200, event);
        }
        if (rest.equals("/sharing-info")) {
            return sharingInfo(call, data, event, username);
        }
        Matcher ticketType = TICKET_TYPE.matcher(rest);
        if (!call.method.equals("POST") || !ticketType.matches()) {
            return null;
        }
        JsonObject type = find(event.getAsJsonArray("ticketTypes"), "id", ticketType.group(1));
        if (type == null) {
            return notFound("No such ticket type");
        }
        Map<String, String> form = call.form();
        int quantity;
        try {
            quantity = Integer.parseInt(String.valueOf(form.get("quantity")));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (ticketType.group(2).equals("reservations")) {
            return reserve(stub, data, event, type, username, quantity);
        }
        return buy(call, data, event, type, username, quantity, form);
    }

    /** Holds the tickets for the user; a new hold replaces the user's earlier unbought one of the type. */
    private BackendStub.Reply reserve(BackendStub stub, JsonObject data, JsonObject event, JsonObject type, String username, int quantity) {
        if (quantity <= 0) {
            return new BackendStub.Reply(400, message(400, "Quantity must be at least 1"));
        }
        if (event.get("eventStart").getAsLong() <= System.currentTimeMillis()) {
            return new BackendStub.Reply(636, message(636, "Event expired"));
        }
        JsonArray all = data.getAsJsonArray("reservations");
        for (JsonObject held : reservations(data, username, type, "held")) {
            all.remove(held);
            type.addProperty("reservedTickets", type.get("reservedTickets").getAsLong() - 1);
        }
        if (type.get("totalTickets").getAsLong() - type.get("reservedTickets").getAsLong() < quantity) {
            return new BackendStub.Reply(637, message(637, "Ticket sold out"));
        }
        long owned = 0;
        for (JsonObject reservation : reservations(data, username, null, null)) {
            owned += str(reservation, "eventId").equals(str(event, "id")) ? 1 : 0;
        }
        if (owned + quantity > event.get("maxTicketsPerUser").getAsLong()) {
            return new BackendStub.Reply(638, message(638, "No more tickets available for this user"));
        }
        JsonArray holds = new JsonArray();
        for (int i = 0; i < quantity; i++) {
            JsonObject hold = new JsonObject();
            hold.addProperty("id", UUID.randomUUID().toString());
            hold.addProperty("eventId", str(event, "id"));
            hold.addProperty("ticketTypeId", str(type, "id"));
            hold.addProperty("username", username);
            hold.addProperty("status", "held");
            hold.addProperty("usedDate", 0);
            all.add(hold);
            holds.add(view(stub, data, hold));
        }
        type.addProperty("reservedTickets", type.get("reservedTickets").getAsLong() + quantity);
        return new BackendStub.Reply(200, holds);
    }

    /** Buys the user's held tickets (holding them first when the hold is not of this quantity), paid with the token. */
    private BackendStub.Reply buy(BackendStub.Call call, JsonObject data, JsonObject event, JsonObject type, String username, int quantity, Map<String, String> form) {
        if (form.get("token") == null || form.get("token").isEmpty()) {
            return new BackendStub.Reply(402, message(402, "Payment token required"));
        }
        List<JsonObject> holds = reservations(data, username, type, "held");
        if (holds.size() != quantity || event.get("eventStart").getAsLong() <= System.currentTimeMillis()) {
            BackendStub.Reply held = reserve(call.stub, data, event, type, username, quantity);
            if (held.status != 200) {
                return held;
            }
            holds = reservations(data, username, type, "held");
        }
        String referrer = form.get("referrer");
        JsonObject referral = referrer == null ? null : find(data.getAsJsonArray("referrals"), "id", referrer);
        if (referral != null && str(referral, "eventId").equals(str(event, "id")) && !str(referral, "username").equals(username)) {
            referral.addProperty("ticketsSold", referral.get("ticketsSold").getAsLong() + quantity);
        }
        int seat = reservations(data, null, type, "bought").size();
        JsonArray bought = new JsonArray();
        for (JsonObject ticket : holds) {
            ticket.addProperty("status", "bought");
            ticket.addProperty("seatNumber", (type.has("seatPrefix") ? str(type, "seatPrefix") : "") + (++seat));
            ticket.addProperty("referrer", referrer);
            bought.add(view(call.stub, data, ticket));
        }
        return new BackendStub.Reply(200, bought);
    }

    /** The user's referral for the event (made on first ask): its app link and that link as a QR code; POST mails the link. */
    private BackendStub.Reply sharingInfo(BackendStub.Call call, JsonObject data, JsonObject event, String username) {
        JsonObject referral = null;
        for (JsonElement element : data.getAsJsonArray("referrals")) {
            JsonObject candidate = element.getAsJsonObject();
            if (str(candidate, "eventId").equals(str(event, "id")) && str(candidate, "username").equals(username)) {
                referral = candidate;
            }
        }
        if (referral == null) {
            referral = new JsonObject();
            referral.addProperty("id", UUID.randomUUID().toString().substring(0, 8));
            referral.addProperty("eventId", str(event, "id"));
            referral.addProperty("username", username);
            referral.addProperty("ticketsSold", 0);
            referral.add("invited", new JsonArray());
            data.getAsJsonArray("referrals").add(referral);
        }
        if (call.method.equals("POST")) {
            String emails = String.valueOf(call.form().get("emails"));
            for (String email : emails.split(",")) {
                if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return new BackendStub.Reply(400, message(400, "Not an e-mail address: " + email.trim()));
                }
            }
            for (String email : emails.split(",")) {
                referral.getAsJsonArray("invited").add(email.trim());
            }
            return new BackendStub.Reply(200, new JsonObject());
        }
        String link = str(data, "appLinkPrefix") + "events/" + str(referral, "id");
        JsonObject info = new JsonObject();
        info.addProperty("webUrl", link);
        info.addProperty("qrCodeUrl", qrCodeUrl(call.stub, link));
        return new BackendStub.Reply(200, info);
    }

    /** POST marks a bought ticket used by this warder (a used one answers not ok, with who marked it and when); DELETE unmarks it. */
    private BackendStub.Reply warder(BackendStub.Call call, JsonObject user, JsonObject data) {
        boolean warder = false;
        for (JsonElement name : data.getAsJsonArray("warders")) {
            warder |= name.getAsString().equals(str(user, "username"));
        }
        if (!warder) {
            return new BackendStub.Reply(403, message(403, "Not a warder"));
        }
        if (!call.path.matches("web/services/warder/reservations/[^/]+")) {
            return null;
        }
        JsonObject ticket = find(data.getAsJsonArray("reservations"), "id", call.path.substring(call.path.lastIndexOf('/') + 1));
        if (ticket == null || !"bought".equals(str(ticket, "status"))) {
            return notFound("No such ticket");
        }
        JsonObject answer = new JsonObject();
        if (call.method.equals("POST")) {
            boolean unused = ticket.get("usedDate").getAsLong() == 0;
            if (unused) {
                ticket.addProperty("usedDate", System.currentTimeMillis());
                ticket.addProperty("markedByUsername", str(user, "username"));
                ticket.addProperty("markedByFirstName", str(user, "firstname"));
                ticket.addProperty("markedByLastName", str(user, "lastname"));
            }
            answer.addProperty("ok", unused);
        } else if (call.method.equals("DELETE")) {
            ticket.addProperty("usedDate", 0);
            ticket.remove("markedByUsername");
            ticket.remove("markedByFirstName");
            ticket.remove("markedByLastName");
            answer.addProperty("ok", true);
        } else {
            return null;
        }
        answer.add("reservation", view(call.stub, data, ticket));
        return new BackendStub.Reply(200, answer);
    }

    /** A reservation as the app reads it: with its event, and once bought the QR code of its ticket. */
    private JsonObject view(BackendStub stub, JsonObject data, JsonObject reservation) {
        JsonObject view = reservation.deepCopy();
        view.add("event", event(data, str(reservation, "eventId")));
        if ("bought".equals(str(reservation, "status"))) {
            view.addProperty("ticketBarcodeUrl", qrCodeUrl(stub, ticketCode(data, reservation)));
        }
        return view;
    }

    private static String ticketCode(JsonObject data, JsonObject reservation) {
        return str(data, "appLinkPrefix") + "tickets/" + str(reservation, "id");
    }

    /** An unsigned pass (pass.json and its manifest) for a wallet app. */
    private static byte[] pass(JsonObject data, JsonObject reservation) {
        JsonObject event = event(data, str(reservation, "eventId"));
        JsonObject pass = new JsonObject();
        pass.addProperty("formatVersion", 1);
        pass.addProperty("serialNumber", str(reservation, "id"));
        pass.addProperty("description", str(event.getAsJsonArray("infos").get(0).getAsJsonObject(), "name"));
        pass.addProperty("relevantDate", new java.util.Date(event.get("eventStart").getAsLong()).toInstant().toString());
        JsonObject barcode = new JsonObject();
        barcode.addProperty("format", "PKBarcodeFormatQR");
        barcode.addProperty("message", ticketCode(data, reservation));
        barcode.addProperty("messageEncoding", "iso-8859-1");
        pass.add("barcode", barcode);
        JsonObject ticket = new JsonObject();
        JsonArray fields = new JsonArray();
        fields.add(field("location", str(event, "location")));
        fields.add(field("seat", str(reservation, "seatNumber")));
        ticket.add("secondaryFields", fields);
        pass.add("eventTicket", ticket);
        try {
            byte[] json = pass.toString().getBytes(StandardCharsets.UTF_8);
            StringBuilder sha1 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(json)) {
                sha1.append(String.format("%02x", b));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("pass.json"));
                zip.write(json);
                zip.putNextEntry(new ZipEntry("manifest.json"));
                zip.write(("{\"pass.json\":\"" + sha1 + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject field(String key, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("key", key);
        field.addProperty("label", key.toUpperCase());
        field.addProperty("value", value);
        return field;
    }

    /** The text as a QR code, a PNG. */
    private static BackendStub.Reply qrCode(String text) {
        if (text == null || text.isEmpty()) {
            return new BackendStub.Reply(400, message(400, "No text"));
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return BackendStub.Reply.bytes(200, "image/png", png.toByteArray());
        } catch (WriterException | IOException e) {
            return new BackendStub.Reply(400, message(400, String.valueOf(e)));
        }
    }

    private static String qrCodeUrl(BackendStub stub, String text) {
        try {
            return stub.baseUrl() + "web/qr-code?text=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's reservations (any user when null), of a ticket type (any when null), in a status (any when null). */
    private static List<JsonObject> reservations(JsonObject data, String username, JsonObject type, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("reservations")) {
            JsonObject reservation = element.getAsJsonObject();
            if ((username == null || username.equals(str(reservation, "username")))
                    && (type == null || str(type, "id").equals(str(reservation, "ticketTypeId")))
                    && (status == null || status.equals(str(reservation, "status")))) {
                out.add(reservation);
            }
        }
        return out;
    }

    private static JsonObject event(JsonObject data, String id) {
        return find(data.getAsJsonArray("list"), "id", id);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().has(key) && str(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static BackendStub.Reply notFound(String text) {
        return new BackendStub.Reply(404, message(404, text));
    }
}
