// Stand-in for the camera app's servers: start-up and store ads, filter store, update check,
// feedback; answers computed from the request, stubs/data/camera and the run's state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the camera app's servers: the start-up ad (https://api.example), the filter store
 * (api.camera.example, filters.example, api.filterapp.example: teams, detail, likes, downloads,
 * lookup-table files), the update check and APK download (api.camera.example, R.string.serverurl),
 * the store ad (ads.example) and ops.example (feedback upload token and form). Teams, ads and versions come from stubs/data/camera; likes, download
 * counts and feedback are kept for the run.
 */
final class CameraApi {

    private static final String OK = "000000";
    private static final List<JsonObject> teams = new ArrayList<>();
    /** aft_id -> devices that like the team. */
    private static final Map<Integer, Set<String>> likes = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> downloads = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());

    private CameraApi() {
    }

    private static synchronized List<JsonObject> teams() {
        if (teams.isEmpty()) {
            for (JsonElement e : StubServer.readJson("camera/teams.json").getAsJsonArray()) {
                teams.add(e.getAsJsonObject());
            }
            teams.sort((a, b) -> a.get("aft_sort").getAsInt() - b.get("aft_sort").getAsInt());
        }
        return teams;
    }

    private static JsonObject team(int id) {
        for (JsonObject team : teams()) {
            if (team.get("aft_id").getAsInt() == id) {
                return team;
            }
        }
        return null;
    }

    private static int hot(JsonObject team) {
        int id = team.get("aft_id").getAsInt();
        return team.get("aft_hot").getAsInt() + likes.getOrDefault(id, Collections.emptySet()).size();
    }

    private static int down(JsonObject team) {
        int id = team.get("aft_id").getAsInt();
        return team.get("aft_down").getAsInt() + downloads.getOrDefault(id, 0);
    }

    static boolean handle(StubServer.Call call) throws IOException {
        switch (call.host + call.path) {
        case "api.example/entrance/ad":
            call.json(200, StubServer.readJson("camera/ads.json").getAsJsonObject().get("entrance"));
            return true;
        case "ads.example/api/ad/get/1001":
            call.json(200, reply(OK, StubServer.readJson("camera/ads.json").getAsJsonObject().get("1001")));
            return true;
        case "api.camera.example/Server/getFilterTeamMaxVersion":
            long max = 0;
            for (JsonObject team : teams()) {
                max = Math.max(max, team.get("aft_version").getAsLong());
            }
            call.json(200, Collections.singletonMap("result", Collections.singletonMap("maxversion", max)));
            return true;
        case "filters.example/Server/FilterTeams":
            filterTeams(call);
            return true;
        case "api.filterapp.example/Server/FilterTeamDetail":
            teamDetail(call);
            return true;
        case "api.filterapp.example/Server/AddHot":
            addHot(call);
            return true;
        case "api.filterapp.example/Server/FilterTeamDownOver":
            downOver(call);
            return true;
        case "api.camera.example/Server/checkUpdate":
            updateCheck(call);
            return true;
        case "ops.example/api/nos/feedback/token":
            String object = "feedback-" + UUID.randomUUID() + ".jpg";
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("bucket", "loftcam-feedback");
            detail.put("object", object);
            detail.put("token", UploadApi.newToken("loftcam-feedback", object));
            call.json(200, reply(OK, detail));
            return true;
        case "ops.example/api/feedback/mobile/add":
            addFeedback(call);
            return true;
        default:
            if (call.host.equals("filters.example") && call.path.startsWith("/lut/")) {
                return sendFile(call, "luts" + call.path.substring(4), "image/png");
            }
            if (call.host.equals("api.camera.example") && call.path.startsWith("/download/")) {
                return sendFile(call, "camera" + call.path.substring(9), "application/vnd.android.package-archive");
            }
            return false;
        }
    }

    private static Map<String, Object> reply(String status, Object detail) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("detail", detail);
        return reply;
    }

    private static Map<String, Object> result(int code, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("result", result);
        return reply;
    }

    private static boolean sendFile(StubServer.Call call, String name, String type) throws IOException {
        File file = StubServer.dataFile(name);
        if (name.contains("..") || !file.isFile()) {
            return false;
        }
        call.send(200, type, Files.readAllBytes(file.toPath()));
        return true;
    }

    /** page_size and offset (in teams) give one page, in aft_sort order. */
    private static void filterTeams(StubServer.Call call) throws IOException {
        List<JsonObject> all = teams();
        int offset = (int) Math.max(0, call.longParam("offset", 0));
        int size = (int) Math.max(0, call.longParam("page_size", 5));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
            JsonObject team = all.get(i);
            JsonObject author = team.getAsJsonObject("author");
            JsonObject row = new JsonObject();
            for (String key : new String[] {"aft_id", "aft_up_date", "aft_name", "aft_simple_instruction",
                    "aft_show_pic", "aft_sort", "aft_version"}) {
                row.add(key, team.get(key));
            }
            row.add("au_msg", author.get("au_msg"));
            row.add("au_head_small", author.get("au_head_small"));
            page.add(row);
        }
        call.json(200, result(200, page));
    }

    private static void teamDetail(StubServer.Call call) throws IOException {
        JsonObject team = team((int) call.longParam("aft_id", -1));
        if (team == null) {
            call.json(200, result(404, "no such team"));
            return;
        }
        JsonObject detail = team.deepCopy();
        detail.addProperty("aft_hot", hot(team));
        detail.addProperty("aft_down", down(team));
        detail.getAsJsonObject("author").remove("au_msg");
        detail.getAsJsonObject("author").remove("au_head_small");
        call.json(200, result(200, detail));
    }

    /** add_hot 1 adds the device (h_imei) to the team's likes, -1 takes it away. */
    private static void addHot(StubServer.Call call) throws IOException {
        JsonObject team = team((int) call.longParam("aft_id", -1));
        if (team == null) {
            call.json(200, result(404, "no such team"));
            return;
        }
        Set<String> devices = likes.computeIfAbsent(team.get("aft_id").getAsInt(), k -> ConcurrentHashMap.newKeySet());
        if (call.longParam("add_hot", 0) > 0) {
            devices.add(call.param("h_imei"));
        } else {
            devices.remove(call.param("h_imei"));
        }
        call.json(200, result(200, Collections.singletonMap("aft_hot", hot(team))));
    }

    private static void downOver(StubServer.Call call) throws IOException {
        JsonObject team = team((int) call.longParam("aft_id", -1));
        if (team == null) {
            call.json(200, result(404, "no such team"));
            return;
        }
        downloads.merge(team.get("aft_id").getAsInt(), 1, Integer::sum);
        call.json(200, result(200, Collections.singletonMap("aft_down", down(team))));
    }

    /** sys and pro pick the app; the answer is its newest version, its APK URL and description. */
    private static void updateCheck(StubServer.Call call) throws IOException {
        for (JsonElement e : StubServer.readJson("camera/update.json").getAsJsonArray()) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("sys").getAsString().equals(call.param("sys"))
                    && app.get("pro").getAsString().equals(call.param("pro"))) {
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("version", app.get("version").getAsString());
                detail.put("updateUrl", "http://api.camera.example/download/" + app.get("apk").getAsString());
                detail.put("updateDesc", app.get("updateDesc").getAsString());
                call.json(200, reply(OK, detail));
                return;
            }
        }
        call.json(200, reply("100001", "no such app"));
    }

    /** Keeps the form; pic is "<bucket>%<object>%…" and must name uploaded objects. */
    private static void addFeedback(StubServer.Call call) throws IOException {
        if (call.param("proName").isEmpty() || call.param("content").isEmpty()) {
            call.json(200, reply("100002", "proName and content are required"));
            return;
        }
        List<String> pictures = new ArrayList<>();
        String[] pic = call.param("pic").split("%");
        for (int i = 1; i < pic.length; i++) {
            String url = UploadApi.url(pic[0] + "/" + pic[i]);
            if (!UploadApi.isStored(url)) {
                call.json(200, reply("100003", "not uploaded: " + pic[i]));
                return;
            }
            pictures.add(url);
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        for (String key : new String[] {"proName", "verId", "content", "macModel", "time", "userName", "channels",
                "sys", "contact"}) {
            entry.put(key, call.param(key));
        }
        entry.put("pictures", pictures);
        feedback.add(entry);
        call.json(200, reply(OK, Collections.singletonMap("id", feedback.size())));
    }
}
