// Stands in for the app's cloud server: the gear catalogue at POST /db_update and the DefaultApi
// operations at POST /api/v3/<Op>, with its state in memory, served over HTTP on 127.0.0.1.
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class CloudServer {

    private static final String BEARER = "Bearer user:";
    private static final String[] JOB_TEXT = {"title", "production", "deliverNote", "orderName", "deliverDate", "sortDate",
            "completeDate", "startDate", "endDate", "authorized_users", "tags", "location", "crew", "purchaseNumber",
            "additionalNum", "additionalNumType"};
    private static final String[] JOB_OPTIONAL = {"deliverDate", "sortDate", "completeDate", "startDate", "endDate",
            "purchaseNumber", "additionalNum", "crew", "location", "tags"};

    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    private final Map<String, JsonObject> counts = new HashMap<>();
    private final Map<String, JsonArray> history = new HashMap<>();
    private final List<JsonObject> permissions = new ArrayList<>();
    private final Map<String, JsonObject> invitations = new HashMap<>();
    private final Map<String, JsonObject> notes = new LinkedHashMap<>();
    private final Map<String, JsonObject> customGear = new LinkedHashMap<>();
    private final Map<String, String> userKeys = new HashMap<>();
    private final Map<String, Set<String>> regids = new HashMap<>();
    private int lastKey = 0;

    public CloudServer(int port) {
        try (InputStream in = CloudServer.class.getResourceAsStream("/cloudserver/catalogue.json")) {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The messaging tokens registered for a user, oldest first. */
    public Set<String> getRegisteredTokens(String email) {
        Set<String> tokens = regids.get(email);
        return tokens == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(tokens);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Failure(405, "Only POST is served");
            } else if (path.equals("/db_update")) {
                answer = catalogueUpdate(form(body));
            } else if (path.startsWith("/api/v3/")) {
                answer = api(path.substring("/api/v3/".length()), exchange.getRequestHeaders().getFirst("Authorization"), body);
            } else {
                throw new Failure(404, "Nothing at " + path);
            }
        } catch (Failure f) {
            status = f.status;
            answer = new JsonObject();
            answer.addProperty("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("error", "Bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject catalogueUpdate(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        int asked;
        try {
            asked = Integer.parseInt(form.get("version"));
        } catch (NumberFormatException e) {
            asked = Integer.MIN_VALUE;
        }
        if (asked == Integer.MIN_VALUE || !catalogue.get("namespace").getAsString().equals(form.get("namespace"))) {
            answer.addProperty("error", true);
            return answer;
        }
        int current = 0;
        for (String section : new String[]{"categories", "gear"}) {
            for (Map.Entry<String, JsonElement> entry : catalogue.getAsJsonObject(section).entrySet()) {
                current = Math.max(current, entry.getValue().getAsJsonObject().get("version").getAsInt());
            }
        }
        boolean all = asked == -1 || "true".equals(form.get("all_data"));
        if (!all && asked >= current) {
            answer.addProperty("uptodate", true);
            return answer;
        }
        JsonObject data = new JsonObject();
        for (String section : new String[]{"categories", "gear"}) {
            JsonObject entries = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : catalogue.getAsJsonObject(section).entrySet()) {
                JsonObject value = entry.getValue().getAsJsonObject();
                if (all || value.get("version").getAsInt() > asked) {
                    value = value.deepCopy();
                    value.remove("version");
                    entries.add(entry.getKey(), value);
                }
            }
            data.add(section, entries);
        }
        answer.addProperty("new_version", current);
        answer.add(all ? "all_data" : "diff_data", data);
        return answer;
    }

    private JsonObject api(String op, String authorization, String body) {
        if (authorization == null || !authorization.startsWith(BEARER) || authorization.length() == BEARER.length()) {
            throw new Failure(401, "Not signed in");
        }
        String email = authorization.substring(BEARER.length());
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        switch (op) {
            case "CreateUpdateJob":
                return createUpdateJob(email, request);
            case "GetJob":
                return getJob(email, request);
            case "GetJobsForUser":
                return getJobsForUser(email);
            case "RemoveJob":
                return removeJob(email, request);
            case "CreateUpdateGearCount":
                return createUpdateGearCount(email, request);
            case "GetJobHistory":
                return wrap(history.get(jobFor(email, need(request, "cloudKey")).get("cloudKey").getAsString()));
            case "GetJobPermissions":
                return getJobPermissions(email, request);
            case "CreateJobInvitation":
                return createJobInvitation(email, request);
            case "AcceptJobInvitation":
                return acceptJobInvitation(email, request);
            case "GetJobCrewNotes":
                return getJobCrewNotes(email, request);
            case "CreateUpdateJobCrewNote":
                return createUpdateJobCrewNote(email, request);
            case "CreateUpdateCustomGearItem":
                return createUpdateCustomGearItem(email, request);
            case "GetMyCustomGearItems":
                return getCustomGearItems(email, null);
            case "GetCustomGearItems":
                return getCustomGearItems(null, data(request).getAsJsonObject().getAsJsonArray("gear"));
            case "RemoveCustomGearItem":
                return removeCustomGearItem(email, request);
            case "RegisterForGCM":
                regids.computeIfAbsent(email, e -> new LinkedHashSet<>()).add(need(request, "regid"));
                return success();
            default:
                throw new Failure(404, "No operation " + op);
        }
    }

    private JsonObject createUpdateJob(String email, JsonObject request) {
        String key = text(request, "cloudKey");
        JsonObject job;
        if (key == null) {
            key = newKey("job");
            job = new JsonObject();
            job.addProperty("cloudKey", key);
            job.addProperty("ownerEmail", email);
            jobs.put(key, job);
            counts.put(key, new JsonObject());
            history.put(key, new JsonArray());
            permissions.add(permission(key, email, "owner"));
        } else {
            job = jobFor(email, key);
        }
        for (String field : JOB_TEXT) {
            String value = text(request, field);
            if (value == null) {
                job.remove(field);
            } else {
                job.addProperty(field, value);
            }
        }
        job.addProperty("is_complete", flag(request, "is_complete", false));
        job.addProperty("is_delivered", flag(request, "is_delivered", false));
        String photo = text(request, "coverPhoto");
        job.addProperty("coverPhoto", photo == null ? "" : photo);
        JsonObject answer = success();
        answer.addProperty("cloudKey", key);
        return answer;
    }

    private JsonObject getJob(String email, JsonObject request) {
        JsonObject job = jobFor(email, need(request, "cloudKey")).deepCopy();
        for (String field : new String[]{"title", "production", "deliverNote", "orderName"}) {
            if (!job.has(field)) {
                job.addProperty(field, "");
            }
        }
        for (String field : JOB_OPTIONAL) {
            if (!job.has(field)) {
                job.addProperty(field, "None");
            }
        }
        if (!job.has("authorized_users")) {
            job.addProperty("authorized_users", "None");
        }
        if (!job.has("additionalNumType")) {
            job.addProperty("additionalNumType", "0");
        }
        return job;
    }

    private JsonObject getJobsForUser(String email) {
        JsonArray jobList = new JsonArray();
        JsonArray gear = new JsonArray();
        for (JsonObject job : jobs.values()) {
            String key = job.get("cloudKey").getAsString();
            if (!permitted(email, key)) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("cloudKey", key);
            for (String field : new String[]{"title", "production", "deliverNote", "orderName"}) {
                entry.addProperty(field, job.has(field) ? job.get(field).getAsString() : "");
            }
            entry.addProperty("is_complete", job.get("is_complete").getAsString());
            entry.addProperty("is_delivered", job.get("is_delivered").getAsString());
            entry.addProperty("authorizedEmails", job.has("authorized_users") ? job.get("authorized_users").getAsString() : "");
            entry.addProperty("ownerEmail", job.get("ownerEmail").getAsString());
            for (String field : JOB_OPTIONAL) {
                entry.addProperty(field, job.has(field) ? job.get(field).getAsString() : "None");
            }
            try {
                entry.addProperty("additionalNumType", Integer.parseInt(job.get("additionalNumType").getAsString()));
            } catch (RuntimeException e) {
                entry.addProperty("additionalNumType", 0);
            }
            entry.addProperty("coverPhoto", job.get("coverPhoto").getAsString());
            jobList.add(entry);
            for (Map.Entry<String, JsonElement> count : counts.get(key).entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("jobCloudKey", key);
                row.addProperty("gearpk", count.getKey());
                row.addProperty("count", count.getValue().getAsInt());
                gear.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("jobs", jobList);
        data.add("gear", gear);
        return wrap(data);
    }

    private JsonObject removeJob(String email, JsonObject request) {
        String key = jobFor(email, need(request, "cloudKey")).get("cloudKey").getAsString();
        if (email.equals(jobs.get(key).get("ownerEmail").getAsString())) {
            jobs.remove(key);
            counts.remove(key);
            history.remove(key);
            permissions.removeIf(p -> key.equals(p.get("jobCloudKey").getAsString()));
            invitations.values().removeIf(i -> key.equals(i.get("jobCloudKey").getAsString()));
            notes.values().removeIf(n -> key.equals(n.get("jobCloudKey").getAsString()));
        } else {
            permissions.removeIf(p -> key.equals(p.get("jobCloudKey").getAsString())
                    && email.equals(p.get("jobUserEmail").getAsString()));
        }
        return success();
    }

    private JsonObject createUpdateGearCount(String email, JsonObject request) {
        String key = jobFor(email, need(request, "jobCloudKey")).get("cloudKey").getAsString();
        String changes = need(request, "data");
        JsonObject jobCounts = counts.get(key);
        for (Map.Entry<String, JsonElement> change : JsonParser.parseString(changes).getAsJsonObject().entrySet()) {
            JsonElement value = change.getValue();
            int count = value.isJsonObject() ? value.getAsJsonObject().get("count").getAsInt() : value.getAsInt();
            jobCounts.addProperty(change.getKey(), count);
        }
        JsonObject row = new JsonObject();
        row.addProperty("updated", now());
        row.addProperty("data", changes);
        row.addProperty("update_email", email);
        history.get(key).add(row);
        return success();
    }

    private JsonObject getJobPermissions(String email, JsonObject request) {
        String key = jobFor(email, need(request, "cloudKey")).get("cloudKey").getAsString();
        JsonArray list = new JsonArray();
        for (JsonObject p : permissions) {
            if (key.equals(p.get("jobCloudKey").getAsString())) {
                list.add(p);
            }
        }
        return wrap(list);
    }

    private JsonObject createJobInvitation(String email, JsonObject request) {
        String key = jobFor(email, need(request, "cloudKey")).get("cloudKey").getAsString();
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        JsonObject invitation = new JsonObject();
        invitation.addProperty("jobCloudKey", key);
        String permission = text(request, "permission");
        invitation.addProperty("permission", permission == null ? "writer" : permission);
        invitations.put(code, invitation);
        JsonObject data = new JsonObject();
        data.addProperty("inviteCode", code);
        return wrap(data);
    }

    private JsonObject acceptJobInvitation(String email, JsonObject request) {
        JsonObject invitation = invitations.get(need(request, "inviteCode"));
        JsonObject data = new JsonObject();
        if (invitation == null) {
            data.addProperty("error", "This invitation is not valid or the job no longer exists");
            return wrap(data);
        }
        String key = invitation.get("jobCloudKey").getAsString();
        JsonObject held = null;
        for (JsonObject p : permissions) {
            if (key.equals(p.get("jobCloudKey").getAsString()) && email.equals(p.get("jobUserEmail").getAsString())) {
                held = p;
            }
        }
        if (held == null && invitation.has("acceptedBy")) {
            data.addProperty("error", "This invitation has already been accepted by someone else");
            return wrap(data);
        }
        boolean newlyAccepted = held == null;
        if (newlyAccepted) {
            held = permission(key, email, invitation.get("permission").getAsString());
            permissions.add(held);
            invitation.addProperty("acceptedBy", email);
        }
        data.addProperty("jobCloudKey", key);
        data.addProperty("isNewlyAccepted", newlyAccepted);
        data.addProperty("permissionType", held.get("permissionType").getAsString());
        return wrap(data);
    }

    private JsonObject getJobCrewNotes(String email, JsonObject request) {
        String key = jobFor(email, need(data(request).getAsJsonObject(), "jobCloudKey")).get("cloudKey").getAsString();
        JsonArray list = new JsonArray();
        for (JsonObject note : notes.values()) {
            if (key.equals(note.get("jobCloudKey").getAsString())) {
                list.add(note);
            }
        }
        return wrap(list);
    }

    private JsonObject createUpdateJobCrewNote(String email, JsonObject request) {
        JsonObject fields = data(request).getAsJsonObject();
        String jobKey = jobFor(email, need(fields, "jobCloudKey")).get("cloudKey").getAsString();
        String key = text(fields, "cloudKey");
        JsonObject note;
        if (key == null) {
            key = newKey("note");
            note = new JsonObject();
            note.addProperty("cloudKey", key);
            note.addProperty("jobCloudKey", jobKey);
            note.addProperty("jobUser", userKey(email));
            note.addProperty("jobUserEmail", email);
            note.addProperty("jobUserName", displayName(email));
            note.addProperty("noteType", "text");
            note.addProperty("created", now());
            notes.put(key, note);
        } else {
            note = notes.get(key);
            if (note == null || !jobKey.equals(note.get("jobCloudKey").getAsString())) {
                throw new Failure(404, "No such note");
            }
            if (!email.equals(note.get("jobUserEmail").getAsString())) {
                throw new Failure(403, "Only the author may change a note");
            }
        }
        note.addProperty("text", need(fields, "text"));
        note.addProperty("updated", now());
        return wrap(note);
    }

    private JsonObject createUpdateCustomGearItem(String email, JsonObject request) {
        String key = text(request, "cloudKey");
        JsonObject item;
        if (key == null) {
            key = newKey("custom");
            item = new JsonObject();
            item.addProperty("cloudKey", key);
            item.addProperty("ownerEmail", email);
            item.addProperty("created", now());
            customGear.put(key, item);
        } else {
            item = customGear.get(key);
            if (item == null) {
                throw new Failure(404, "No such gear item");
            }
            if (!email.equals(item.get("ownerEmail").getAsString())) {
                throw new Failure(403, "Not your gear item");
            }
        }
        for (String field : new String[]{"parentKey", "title", "subtitle", "notes", "specs", "customReplaceKey", "adLink", "adImage", "old_uid"}) {
            item.addProperty(field, text(request, field));
        }
        int sortOrder = 0;
        try {
            sortOrder = Integer.parseInt(text(request, "sort_order"));
        } catch (NumberFormatException e) {
            // no usable sort order sent: the item sorts first
        }
        item.addProperty("sort_order", sortOrder);
        item.addProperty("is_accessory", flag(request, "is_accessory", false));
        item.addProperty("is_enabled", flag(request, "is_enabled", true));
        item.addProperty("last_updated", now());
        JsonObject answer = success();
        answer.addProperty("cloudKey", key);
        return answer;
    }

    // Only the owner's items, or (owner null) the items named in keys, whoever owns them.
    private JsonObject getCustomGearItems(String owner, JsonArray keys) {
        JsonObject gear = new JsonObject();
        if (owner != null) {
            for (JsonObject item : customGear.values()) {
                if (owner.equals(item.get("ownerEmail").getAsString())) {
                    gear.add(item.get("cloudKey").getAsString(), item);
                }
            }
        } else if (keys != null) {
            for (JsonElement key : keys) {
                JsonObject item = customGear.get(key.getAsString());
                if (item != null) {
                    gear.add(key.getAsString(), item);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("gear", gear);
        return wrap(data);
    }

    private JsonObject removeCustomGearItem(String email, JsonObject request) {
        String key = need(data(request).getAsJsonObject(), "cloudKey");
        JsonObject item = customGear.get(key);
        if (item == null) {
            throw new Failure(404, "No such gear item");
        }
        if (!email.equals(item.get("ownerEmail").getAsString())) {
            throw new Failure(403, "Not your gear item");
        }
        customGear.remove(key);
        return success();
    }

    private JsonObject jobFor(String email, String key) {
        JsonObject job = jobs.get(key);
        if (job == null) {
            throw new Failure(404, "No such job");
        }
        if (!permitted(email, key)) {
            throw new Failure(403, "Not shared with " + email);
        }
        return job;
    }

    private boolean permitted(String email, String jobKey) {
        for (JsonObject p : permissions) {
            if (jobKey.equals(p.get("jobCloudKey").getAsString()) && email.equals(p.get("jobUserEmail").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject permission(String jobKey, String email, String type) {
        JsonObject p = new JsonObject();
        String time = now();
        p.addProperty("cloudKey", newKey("permission"));
        p.addProperty("jobCloudKey", jobKey);
        p.addProperty("jobUser", userKey(email));
        p.addProperty("jobUserEmail", email);
        p.addProperty("jobUserName", displayName(email));
        p.addProperty("permissionType", type);
        p.addProperty("created", time);
        p.addProperty("updated", time);
        return p;
    }

    private String userKey(String email) {
        return userKeys.computeIfAbsent(email, e -> newKey("user"));
    }

    private static String displayName(String email) {
        int at = email.indexOf('@');
        return at > 0 ? email.substring(0, at) : email;
    }

    private String newKey(String kind) {
        return kind + "-" + (++lastKey);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    // CloudJSONDataResponse: the payload travels as a JSON-encoded string.
    private static JsonObject wrap(JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("data", payload.toString());
        return answer;
    }

    private static JsonElement data(JsonObject request) {
        return JsonParser.parseString(need(request, "data"));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String need(JsonObject object, String key) {
        String value = text(object, key);
        if (value == null) {
            throw new Failure(400, "Missing " + key);
        }
        return value;
    }

    private static boolean flag(JsonObject object, String key, boolean absent) {
        String value = text(object, key);
        return value == null ? absent : Boolean.parseBoolean(value);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
