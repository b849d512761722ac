// Part of the backend stand-in (see BackendStub): the endpoints of the TV guide, DVR, reminders and recordings.
// The guide's programs ("guide"."tvPrograms") give their times as minutes ("start", "minutes") from the hour in
// which the stand-in first serves them, so that the guide always has programs on air; they are then kept as
// startDateTime/endDateTime (ms), as the app reads them. The EPG database file that the full reseller names is
// written from them on each download, in the TVPROGRAM schema the app queries (SQLite, through sqlite-jdbc).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.sqlite.SQLiteDataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class GuideApi implements BackendStub.Area {
    private static final String USER = "web/services/user/";

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        if (call.is("GET", USER + "reseller")) {
            nameEpgUrl(call.stub);
            return null;
        }
        if (call.is("GET", "epg/StreanOTT\\.db")) {
            return BackendStub.Reply.bytes(200, "application/octet-stream", epgDatabase(programs(call.stub)));
        }
        if (!call.path.matches(USER + "(recorded-tvprograms|(reminders|user-videos)(/[^/]+)?)")) {
            return null;
        }
        JsonObject account = call.account();
        if (account == null) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
        }
        synchronized (call.stub) {
            JsonArray programs = programs(call.stub);
            if (call.is("GET", USER + "recorded-tvprograms")) {
                return new BackendStub.Reply(200, recorded(account, programs));
            }
            if (call.is("POST", USER + "reminders")) {
                return addReminder(account, program(programs, call.form().get("tvProgramId")));
            }
            if (call.is("POST", USER + "user-videos")) {
                return addRecording(account, program(programs, call.form().get("tvProgramId")));
            }
            if (call.method.equals("DELETE")) {
                String[] parts = call.path.substring(USER.length()).split("/");
                if (parts.length == 2) {
                    return delete(list(account, parts[0].equals("reminders") ? "reminders" : "userVideos"), parts[1]);
                }
            }
        }
        return null;
    }

    /** The reseller's data names the file below the server root; the app needs it in full (the port is known at start). */
    private static void nameEpgUrl(BackendStub stub) {
        JsonObject reseller = stub.data().getAsJsonObject("reseller");
        JsonElement url = reseller.get("epgSQLiteDatabaseURL");
        if (url != null && !url.isJsonNull() && !url.getAsString().startsWith("http")) {
            reseller.addProperty("epgSQLiteDatabaseURL", stub.baseUrl() + url.getAsString());
        }
    }

    /** The guide's programs, each given its times in ms when first served. */
    private static synchronized JsonArray programs(BackendStub stub) {
        JsonArray programs = stub.data().getAsJsonObject("guide").getAsJsonArray("tvPrograms");
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        for (JsonElement element : programs) {
            JsonObject program = element.getAsJsonObject();
            if (!program.has("startDateTime")) {
                long start = hour + program.get("start").getAsLong() * 60000L;
                program.addProperty("startDateTime", start);
                program.addProperty("endDateTime", start + program.get("minutes").getAsLong() * 60000L);
            }
        }
        return programs;
    }

    private static JsonObject program(JsonArray programs, String id) {
        for (JsonElement element : programs) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The EPG database file: one TVPROGRAM row a program. */
    private static byte[] epgDatabase(JsonArray programs) {
        File file = null;
        try {
            file = File.createTempFile("epg", ".db");
            SQLiteDataSource source = new SQLiteDataSource();
            source.setUrl("jdbc:sqlite:" + file.getPath());
            try (Connection db = source.getConnection()) {
                db.createStatement().execute("CREATE TABLE TVPROGRAM (ID TEXT PRIMARY KEY, TITLE TEXT, STARTDATETIME INTEGER,"
                        + " ENDDATETIME INTEGER, DESCRIPTION TEXT, CASTDIRECTOR TEXT, CASTACTORS TEXT, IMAGE TEXT, CHANNELID TEXT,"
                        + " INREMINDER INTEGER DEFAULT 0, INUSERVIDEOS INTEGER DEFAULT 0, SERIESID TEXT)");
                PreparedStatement insert = db.prepareStatement("INSERT INTO TVPROGRAM (ID, TITLE, STARTDATETIME, ENDDATETIME,"
                        + " DESCRIPTION, CASTDIRECTOR, CASTACTORS, IMAGE, CHANNELID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                for (JsonElement element : programs) {
                    JsonObject program = element.getAsJsonObject();
                    insert.setString(1, text(program, "id"));
                    insert.setString(2, text(program, "title"));
                    insert.setLong(3, program.get("startDateTime").getAsLong());
                    insert.setLong(4, program.get("endDateTime").getAsLong());
                    insert.setString(5, text(program, "description"));
                    insert.setString(6, text(program, "castDirector"));
                    insert.setString(7, text(program, "castActors"));
                    insert.setString(8, text(program, "image"));
                    insert.setString(9, text(program, "channelId"));
                    insert.executeUpdate();
                }
            }
            return Files.readAllBytes(file.toPath());
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /** The program as the app reads it (TvProgramDTO). */
    private static JsonObject tvProgram(JsonObject program) {
        JsonObject copy = program.deepCopy();
        copy.remove("start");
        copy.remove("minutes");
        return copy;
    }

    /** The user's channels that keep an archive, each with its programs that ended within the archive's hours. */
    private static JsonArray recorded(JsonObject account, JsonArray programs) {
        JsonArray channels = new JsonArray();
        JsonElement services = account.get("userServices");
        if (services == null || services.isJsonNull()) {
            return channels;
        }
        long now = System.currentTimeMillis();
        for (JsonElement element : services.getAsJsonObject().getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            JsonElement point = channel.get("publishingPoint");
            if (point == null || point.isJsonNull() || !point.getAsJsonObject().has("recordingArchiveHours")) {
                continue;
            }
            long from = now - point.getAsJsonObject().get("recordingArchiveHours").getAsLong() * 3600000L;
            List<JsonObject> kept = new ArrayList<>();
            for (JsonElement p : programs) {
                JsonObject program = p.getAsJsonObject();
                long start = program.get("startDateTime").getAsLong();
                if (channel.get("id").getAsString().equals(text(program, "channelId"))
                        && start >= from && program.get("endDateTime").getAsLong() <= now) {
                    kept.add(program);
                }
            }
            if (kept.isEmpty()) {
                continue;
            }
            kept.sort(Comparator.comparingLong(p -> p.get("startDateTime").getAsLong()));
            JsonArray tvPrograms = new JsonArray();
            for (JsonObject program : kept) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "title", "startDateTime", "endDateTime", "channelId"}) {
                    item.add(key, program.get(key));
                }
                tvPrograms.add(item);
            }
            JsonObject out = new JsonObject();
            for (String key : new String[]{"id", "name", "image", "logoLightBg", "logoDarkBg"}) {
                if (channel.has(key)) {
                    out.add(key, channel.get(key));
                }
            }
            out.add("tvPrograms", tvPrograms);
            channels.add(out);
        }
        return channels;
    }

    /** The user's reminders or recordings ("userVideos"), kept on the user. */
    private static JsonArray list(JsonObject account, String key) {
        JsonObject user = account.getAsJsonObject("user");
        if (!user.has(key) || user.get(key).isJsonNull()) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray items, String programId) {
        for (JsonElement element : items) {
            if (text(element.getAsJsonObject().getAsJsonObject("tvProgram"), "id").equals(programId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A reminder of a program (once a program); it expires when the program starts. Answers the user's reminders. */
    private static BackendStub.Reply addReminder(JsonObject account, JsonObject program) {
        if (program == null) {
            return new BackendStub.Reply(606, BackendStub.message(606, "TV program not found"));
        }
        JsonArray reminders = list(account, "reminders");
        if (find(reminders, program.get("id").getAsString()) == null) {
            JsonObject reminder = new JsonObject();
            reminder.addProperty("id", UUID.randomUUID().toString());
            reminder.add("tvProgram", tvProgram(program));
            reminder.add("expireDateTime", program.get("startDateTime"));
            reminders.add(reminder);
        }
        return new BackendStub.Reply(200, reminders);
    }

    /** A recording of a program, within the seconds of recording the user's services give. Answers the user's recordings. */
    private static BackendStub.Reply addRecording(JsonObject account, JsonObject program) {
        if (program == null) {
            return new BackendStub.Reply(606, BackendStub.message(606, "TV program not found"));
        }
        JsonArray videos = list(account, "userVideos");
        if (find(videos, program.get("id").getAsString()) != null) {
            return new BackendStub.Reply(200, videos);
        }
        long seconds = 0;
        for (JsonElement element : videos) {
            seconds += seconds(element.getAsJsonObject().getAsJsonObject("tvProgram"));
        }
        JsonElement services = account.get("userServices");
        JsonElement available = services == null || services.isJsonNull() ? null : services.getAsJsonObject().get("recordingSecondsAvalable");
        if (available == null || available.isJsonNull() || seconds + seconds(program) > available.getAsLong()) {
            return new BackendStub.Reply(620, BackendStub.message(620, "Not enough recording minutes"));
        }
        JsonObject video = new JsonObject();
        video.addProperty("id", UUID.randomUUID().toString());
        video.add("tvProgram", tvProgram(program));
        video.addProperty("watchedToPosition", 0L);
        video.addProperty("addedDateTime", System.currentTimeMillis());
        videos.add(video);
        return new BackendStub.Reply(200, videos);
    }

    private static long seconds(JsonObject program) {
        return (program.get("endDateTime").getAsLong() - program.get("startDateTime").getAsLong()) / 1000L;
    }

    /** Removes one reminder or recording by its id; answers the rest. */
    private static BackendStub.Reply delete(JsonArray items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (text(items.get(i).getAsJsonObject(), "id").equals(id)) {
                items.remove(i);
                return new BackendStub.Reply(200, items);
            }
        }
        return new BackendStub.Reply(404, BackendStub.message(404, "Not found"));
    }
}
