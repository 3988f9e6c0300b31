/*
 * Stand-in of the social SDK's backend (not the real server): the in-memory state, seeded from
 * seed.json, and the work of every procedure and HTTP request the SDK sends. See SocialBackend.
 */
package backend.social;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SocialState {

    private static final int PAGE = 20;

    /** An error the SDK gets as a reply {"error": {code, message}}. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A failed "auth": a WAMP error whose URI names the reason. */
    static final class AuthFailure extends Exception {
        AuthFailure(String reason) {
            super("getsocial.error." + reason);
        }
    }

    private static final class User {
        String guid, secret, app, name, avatar = "", language, pushToken;
        final Map<String, String[]> identities = new LinkedHashMap<>(); // provider -> {id, token}
        final Set<String> follows = new LinkedHashSet<>();
    }

    private static final class Activity {
        String id, app, owner, text, group, image;
        long created, sequence;
        boolean featured;
        final Map<String, Long> likes = new LinkedHashMap<>();
    }

    private static final class Leaderboard {
        String id, app, direction;
        JsonObject meta;
        final Map<String, Integer> scores = new LinkedHashMap<>();
    }

    private final String sharedSecret;
    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final JsonObject providerTokens;
    private final JsonObject files;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, Leaderboard> leaderboards = new LinkedHashMap<>();
    private final Map<String, JsonObject> referrals = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
    private long sequence;
    String apiUrl;

    SocialState(JsonObject seed) {
        sharedSecret = seed.get("sharedSecret").getAsString();
        for (JsonElement app : seed.getAsJsonArray("apps")) {
            apps.put(app.getAsJsonObject().get("id").getAsString(), app.getAsJsonObject());
        }
        providerTokens = seed.getAsJsonObject("providerTokens");
        files = seed.getAsJsonObject("files");
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject seedUser = element.getAsJsonObject();
            User user = new User();
            user.guid = seedUser.get("guid").getAsString();
            user.secret = seedUser.get("secret").getAsString();
            user.app = seedUser.get("app").getAsString();
            user.name = seedUser.get("name").getAsString();
            for (Map.Entry<String, JsonElement> identity : seedUser.getAsJsonObject("identities").entrySet()) {
                JsonObject value = identity.getValue().getAsJsonObject();
                user.identities.put(identity.getKey(), new String[]{value.get("id").getAsString(), value.get("token").getAsString()});
            }
            for (JsonElement followed : seedUser.getAsJsonArray("follows")) {
                user.follows.add(followed.getAsString());
            }
            users.put(user.guid, user);
        }
        for (JsonElement element : seed.getAsJsonArray("activities")) {
            JsonObject seedActivity = element.getAsJsonObject();
            Activity activity = newActivity(seedActivity.get("app").getAsString(), seedActivity.get("owner").getAsString(),
                    seedActivity.get("text").getAsString(), string(seedActivity, "group"), seedActivity.get("created").getAsLong());
            activity.featured = seedActivity.has("featured") && seedActivity.get("featured").getAsBoolean();
            activity.image = string(seedActivity, "image");
            for (JsonElement liker : seedActivity.getAsJsonArray("likes")) {
                activity.likes.put(liker.getAsString(), activity.created);
            }
        }
        for (JsonElement element : seed.getAsJsonArray("leaderboards")) {
            JsonObject seedBoard = element.getAsJsonObject();
            Leaderboard board = new Leaderboard();
            board.id = seedBoard.get("id").getAsString();
            board.app = seedBoard.get("app").getAsString();
            board.direction = seedBoard.get("direction").getAsString();
            board.meta = new JsonObject();
            board.meta.addProperty("dev_id_string", board.id);
            for (String key : new String[]{"name", "units", "direction", "format", "published"}) {
                board.meta.add(key, seedBoard.get(key));
            }
            for (Map.Entry<String, JsonElement> score : seedBoard.getAsJsonObject("scores").entrySet()) {
                board.scores.put(score.getKey(), score.getValue().getAsInt());
            }
            leaderboards.put(board.id, board);
        }
        seedNotifications(seed);
    }

    synchronized List<JsonObject> recorded(String kind) {
        List<JsonObject> list = records.get(kind);
        return list == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(list);
    }

    private void record(String kind, JsonObject entry) {
        List<JsonObject> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        list.add(entry);
    }

    // ---- WAMP ----

    /** The "auth" procedure: checks the signed secret and answers the app and the user. */
    synchronized JsonObject auth(JsonObject args) throws AuthFailure {
        String[] parts = string(args, "_secret") == null ? new String[0] : string(args, "_secret").split(":");
        if (parts.length != 3) {
            throw new AuthFailure("invalid_secret");
        }
        String appId = parts[1];
        String token = parts[2];
        if (!apps.containsKey(appId)) {
            throw new AuthFailure("invalid_app_id");
        }
        if (!sha1(appId + ":" + token + ":" + sharedSecret).equalsIgnoreCase(parts[0])) {
            throw new AuthFailure("invalid_signature");
        }
        User user;
        String guid = string(args, "_guid");
        if (guid != null) {
            user = users.get(guid);
            if (user == null || !user.app.equals(appId)) {
                throw new AuthFailure("unknown_user");
            }
            if (!token.equalsIgnoreCase(user.secret)) {
                throw new AuthFailure("invalid_user_secret");
            }
        } else {
            if (!token.contains("-")) {
                throw new AuthFailure("invalid_secret");
            }
            user = new User();
            user.guid = "u" + (++sequence) + Long.toString(System.nanoTime() & 0xffffff, 36);
            user.secret = sha1(token.replace("-", ""));
            user.app = appId;
            user.name = "Player " + sequence;
            users.put(user.guid, user);
        }
        JsonObject attributes = args.getAsJsonObject("_attribs");
        String languages = attributes == null ? null : string(attributes, "LANGUAGES");
        if (languages != null) {
            user.language = languages.split("\\|")[0];
        }
        seen(user.guid);
        JsonObject reply = new JsonObject();
        reply.add("user", userPayload(user, user));
        reply.add("app", appPayload(apps.get(appId)));
        return reply;
    }

    /** Every other procedure; the caller is the user named by "_guid". */
    synchronized JsonObject call(String procedure, JsonObject args) throws Failure {
        JsonObject reply = new JsonObject();
        if (procedure.equals("ping")) {
            return reply;
        }
        User caller = users.get(string(args, "_guid"));
        if (caller == null) {
            throw new Failure(401, "Unknown caller");
        }
        seen(caller.guid);
        switch (procedure) {
            case "users.get":
                reply.add("user", userPayload(user(string(args, "guid")), caller));
                break;
            case "users.guid": {
                User holder = holder(caller.app, required(args, "provider"), required(args, "id"));
                reply.addProperty("guid", holder == null ? null : holder.guid);
                break;
            }
            case "users.list": {
                User user = user(string(args, "guid"));
                int offset = args.get("offset").getAsInt();
                int count = args.get("count").getAsInt();
                if (offset < 0 || count < 0) {
                    throw new Failure(400, "Bad offset or count");
                }
                List<User> list = new ArrayList<>();
                if ("FOLLOWING".equals(string(args, "list"))) {
                    for (String guid : user.follows) {
                        list.add(users.get(guid));
                    }
                } else if ("FOLLOWERS".equals(string(args, "list"))) {
                    for (User other : users.values()) {
                        if (other.follows.contains(user.guid)) {
                            list.add(other);
                        }
                    }
                } else {
                    throw new Failure(400, "Unknown list");
                }
                JsonArray data = new JsonArray();
                for (User listed : list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()))) {
                    data.add(userPayload(listed, caller));
                }
                reply.add("data", data);
                break;
            }
            case "users.follow": {
                User followed = user(string(args, "entity"));
                if (followed == caller) {
                    throw new Failure(400, "Cannot follow yourself");
                }
                if (args.get("isFollowed").getAsBoolean()) {
                    caller.follows.remove(followed.guid);
                } else if (caller.follows.add(followed.guid)) {
                    notify(followed.guid, "follow", caller.guid, null);
                }
                reply.addProperty("isFollowing", caller.follows.contains(followed.guid));
                break;
            }
            case "users.identity.add":
                return addIdentity(caller, required(args, "provider"), args.getAsJsonObject("info"),
                        args.has("resolve") ? args.get("resolve").getAsInt() : 0);
            case "users.identity.remove":
                if (caller.identities.remove(required(args, "provider")) == null) {
                    throw new Failure(404, "Identity not found");
                }
                reply.add("user", userPayload(caller, caller));
                break;
            case "users.push": {
                caller.language = string(args, "language");
                caller.pushToken = string(args, "token");
                record("pushes", entry(caller, args, "language", "token"));
                break;
            }
            case "users.password.reset": {
                String email = required(args, "email");
                User holder = holder(caller.app, "email", email);
                if (holder == null) {
                    throw new Failure(404, "Email not found");
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("email", email);
                entry.addProperty("user", holder.guid);
                record("passwordResets", entry);
                break;
            }
            case "analytics.track":
                required(args, "event");
                record("analytics", entry(caller, args, "event", "properties"));
                break;
            case "referrals.create": {
                JsonObject entry = entry(caller, args, "provider", "data");
                String url = apiUrl + "/referrals/ref" + (++sequence);
                entry.addProperty("url", url);
                referrals.put(url.substring(url.lastIndexOf('/') + 1), entry);
                record("referrals", entry);
                reply.addProperty("url", url);
                break;
            }
            case "invites.sent":
                record("invites", entry(caller, args, "provider", "inviteId", "invitedIds"));
                break;
            case "activities.list":
                reply.add("data", feed(caller, string(args, "cursor"), args.get("newer").getAsBoolean(), string(args, "group")));
                break;
            case "activities.post": {
                String comment = string(args, "comment");
                if (!caller.app.equals(string(args, "target"))) {
                    throw new Failure(404, "Target not found");
                }
                if (comment == null || comment.trim().isEmpty()) {
                    throw new Failure(400, "Empty comment");
                }
                for (JsonElement word : apps.get(caller.app).getAsJsonArray("moderation")) {
                    if (comment.toLowerCase(Locale.ROOT).contains(word.getAsString())) {
                        throw new Failure(403, "Content not approved");
                    }
                }
                Activity activity = newActivity(caller.app, caller.guid, comment, null, System.currentTimeMillis() / 1000);
                record("posts", entry(caller, args, "comment", "tags"));
                for (User follower : users.values()) {
                    if (follower.follows.contains(caller.guid)) {
                        notify(follower.guid, "activity", caller.guid, activity.id);
                    }
                }
                reply.add("activity", activityPayload(activity, caller));
                break;
            }
            case "activities.like": {
                Activity activity = activity(caller.app, required(args, "id"));
                if (args.get("liked").getAsBoolean()) {
                    activity.likes.remove(caller.guid);
                } else if (activity.likes.put(caller.guid, System.currentTimeMillis() / 1000) == null && !activity.owner.equals(caller.guid)) {
                    notify(activity.owner, "like", caller.guid, activity.id);
                }
                reply.addProperty("isLiked", activity.likes.containsKey(caller.guid));
                reply.addProperty("likesCount", activity.likes.size());
                break;
            }
            case "users.presence":
                reply.add("presences", presences(args.getAsJsonArray("guids")));
                break;
            case "notifications.list":
                reply.add("data", notifications(caller, args.get("offset").getAsInt(), args.get("count").getAsInt()));
                break;
            default:
                throw new Failure(404, "No such procedure " + procedure);
        }
        return reply;
    }

    /**
     * Links an identity to the caller after checking its proof: a user id with its token
     * (password), or a token alone that the provider's table knows. "user_info" updates the
     * profile and needs the caller's secret as its token.
     */
    private JsonObject addIdentity(User caller, String provider, JsonObject info, int resolve) throws Failure {
        JsonObject reply = new JsonObject();
        String token = info == null ? null : string(info, "token");
        if (token == null) {
            throw new Failure(400, "Identity without token");
        }
        if (provider.equals("user_info")) {
            if (!token.equals(caller.secret)) {
                throw new Failure(401, "Invalid token");
            }
            if (string(info, "display_name") != null) {
                caller.name = string(info, "display_name");
            }
            if (string(info, "avatar") != null) {
                caller.avatar = string(info, "avatar");
            }
            reply.addProperty("result", 1);
            reply.add("user", userPayload(caller, caller));
            return reply;
        }
        String id = string(info, "user_id");
        User holder;
        if (id != null) {
            holder = holder(caller.app, provider, id);
            if (holder != null && !holder.identities.get(provider)[1].equals(token)) {
                throw new Failure(401, "Invalid credentials for " + provider);
            }
        } else {
            JsonObject tokens = providerTokens.getAsJsonObject(provider);
            id = tokens == null ? null : string(tokens, token);
            if (id == null) {
                throw new Failure(401, "Invalid token for " + provider);
            }
            holder = holder(caller.app, provider, id);
        }
        if (holder == null || holder == caller || resolve == 1) {
            if (holder != null) {
                holder.identities.remove(provider);
            }
            caller.identities.put(provider, new String[]{id, token});
            reply.addProperty("result", holder == null || holder == caller ? 1 : 2);
            reply.add("user", userPayload(caller, caller));
        } else if (resolve == 2) {
            reply.addProperty("result", 3);
            reply.add("user", userPayload(holder, holder));
            reply.addProperty("guid", holder.guid);
            reply.addProperty("secret", holder.secret);
        } else {
            reply.add("conflict", userPayload(holder, caller));
        }
        return reply;
    }

    private JsonArray feed(User viewer, String cursor, boolean newer, String group) throws Failure {
        List<Activity> feed = new ArrayList<>();
        for (Activity activity : activities) {
            if (activity.app.equals(viewer.app) && (group == null ? activity.group == null : group.equals(activity.group))) {
                feed.add(activity);
            }
        }
        // Featured first, then the newest; a newer page holds no featured ones again.
        Collections.sort(feed, (a, b) -> a.featured != b.featured ? Boolean.compare(b.featured, a.featured)
                : a.created != b.created ? Long.compare(b.created, a.created) : Long.compare(b.sequence, a.sequence));
        int featured = 0;
        while (featured < feed.size() && feed.get(featured).featured) {
            featured++;
        }
        int from = 0;
        int to = Math.min(PAGE, feed.size());
        if (cursor != null) {
            int at = feed.indexOf(activity(viewer.app, cursor));
            if (at < 0) {
                throw new Failure(404, "Activity not found");
            }
            from = newer ? Math.min(featured, at) : at + 1;
            to = newer ? at : Math.min(at + 1 + PAGE, feed.size());
        }
        JsonArray data = new JsonArray();
        for (Activity activity : feed.subList(from, to)) {
            data.add(activityPayload(activity, viewer));
        }
        return data;
    }

    // ---- HTTP ----

    /** Answers a GET: {status, body}. */
    synchronized Object[] get(String path, Map<String, String> query, String appId, String guid) {
        try {
            if (path.startsWith("/files/")) {
                JsonElement file = files.get(path.substring("/files/".length()));
                if (file == null) {
                    throw new Failure(404, "File not found");
                }
                return new Object[]{200, file.isJsonPrimitive() ? file.getAsString() : file.toString()};
            }
            if (path.startsWith("/referrals/")) {
                JsonObject referral = referrals.get(path.substring("/referrals/".length()));
                if (referral == null) {
                    throw new Failure(404, "Referral not found");
                }
                return new Object[]{200, referral.toString()};
            }
            User viewer = users.get(guid);
            if (!path.startsWith("/leaderboards") || viewer == null || !viewer.app.equals(appId)) {
                throw new Failure(path.startsWith("/leaderboards") ? 401 : 404, path.startsWith("/leaderboards") ? "Unknown app or user" : "Not found");
            }
            String[] parts = path.split("/");
            if (parts.length == 2) {
                JsonArray data = new JsonArray();
                if (query.containsKey("ids")) {
                    for (String id : query.get("ids").split(",")) {
                        data.add(leaderboardPayload(leaderboard(viewer, id), viewer));
                    }
                } else {
                    List<Leaderboard> boards = new ArrayList<>();
                    for (Leaderboard board : leaderboards.values()) {
                        if (board.app.equals(viewer.app)) {
                            boards.add(board);
                        }
                    }
                    for (Leaderboard board : page(boards, query)) {
                        data.add(leaderboardPayload(board, viewer));
                    }
                }
                return new Object[]{200, list(data).toString()};
            }
            Leaderboard board = leaderboard(viewer, parts[2]);
            if (parts.length == 3) {
                return new Object[]{200, leaderboardPayload(board, viewer).toString()};
            }
            if (parts.length != 4 || !parts[3].equals("scores")) {
                throw new Failure(404, "Not found");
            }
            String type = query.containsKey("type") ? query.get("type") : "0";
            if (!type.equals("0") && !type.equals("1")) {
                throw new Failure(400, "Unknown score type " + type);
            }
            List<String> players = new ArrayList<>();
            for (String player : ranking(board)) {
                if (type.equals("0") || player.equals(viewer.guid) || viewer.follows.contains(player)) {
                    players.add(player);
                }
            }
            JsonArray data = new JsonArray();
            for (String player : page(players, query)) {
                data.add(scorePayload(board, player, viewer));
            }
            return new Object[]{200, list(data).toString()};
        } catch (Failure failure) {
            JsonObject error = new JsonObject();
            error.addProperty("error", failure.getMessage());
            return new Object[]{failure.code, error.toString()};
        } catch (RuntimeException e) {
            return new Object[]{400, "{\"error\":\"Bad request\"}"};
        }
    }

    private static <T> List<T> page(List<T> list, Map<String, String> query) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : list.size();
        return list.subList(Math.min(Math.max(offset, 0), list.size()), Math.min(Math.max(offset, 0) + Math.max(count, 0), list.size()));
    }

    private List<String> ranking(Leaderboard board) {
        List<String> players = new ArrayList<>(board.scores.keySet());
        final boolean descending = board.direction.equals("DESC");
        Collections.sort(players, (a, b) -> descending
                ? Integer.compare(board.scores.get(b), board.scores.get(a))
                : Integer.compare(board.scores.get(a), board.scores.get(b)));
        return players;
    }

    // ---- lookups ----

    private User user(String guid) throws Failure {
        User user = guid == null ? null : users.get(guid);
        if (user == null) {
            throw new Failure(404, "User not found");
        }
        return user;
    }

    private User holder(String app, String provider, String id) {
        for (User user : users.values()) {
            String[] identity = user.identities.get(provider);
            if (user.app.equals(app) && identity != null && identity[0].equals(id)) {
                return user;
            }
        }
        return null;
    }

    private Activity activity(String app, String id) throws Failure {
        for (Activity activity : activities) {
            if (activity.app.equals(app) && activity.id.equals(id)) {
                return activity;
            }
        }
        throw new Failure(404, "Activity not found");
    }

    private Leaderboard leaderboard(User viewer, String id) throws Failure {
        Leaderboard board = leaderboards.get(id);
        if (board == null || !board.app.equals(viewer.app)) {
            throw new Failure(404, "Leaderboard not found: " + id);
        }
        return board;
    }

    private Activity newActivity(String app, String owner, String text, String group, long created) {
        Activity activity = new Activity();
        activity.sequence = ++sequence;
        activity.id = "act" + activity.sequence;
        activity.app = app;
        activity.owner = owner;
        activity.text = text;
        activity.group = group;
        activity.created = created;
        activities.add(activity);
        return activity;
    }

    // ---- payloads (the resource JSON the SDK parses) ----

    private static JsonObject payload(String uri, JsonObject data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("uri", uri);
        payload.add("data", data);
        return payload;
    }

    private static JsonObject list(JsonArray data) {
        JsonObject list = new JsonObject();
        list.add("data", data);
        return list;
    }

    /** Base fields of an entity, nested as {kind: {data: {...}}}. */
    private static JsonObject entity(String kind, String guid, String name, String avatar, JsonObject properties) {
        JsonObject fields = new JsonObject();
        fields.addProperty("guid", guid);
        fields.addProperty("display_name", name);
        fields.addProperty("avatar", avatar);
        fields.add("properties", properties == null ? new JsonObject() : properties);
        JsonObject inner = new JsonObject();
        inner.add("data", fields);
        JsonObject data = new JsonObject();
        data.add(kind, inner);
        return data;
    }

    private JsonObject userPayload(User user, User viewer) {
        String uri = "users/" + user.guid;
        JsonObject data = entity("user", user.guid, user.name, user.avatar, null);
        JsonObject status = new JsonObject();
        status.addProperty("isFollowing", viewer.follows.contains(user.guid));
        status.addProperty("isFollower", user.follows.contains(viewer.guid));
        data.add("relationshipStatus", payload(uri + "/relationshipStatus", status));
        int followers = 0;
        for (User other : users.values()) {
            followers += other.follows.contains(user.guid) ? 1 : 0;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("numberOfFollowers", followers);
        summary.addProperty("numberOfFollowed", user.follows.size());
        summary.addProperty("numberOfUsersFollowed", user.follows.size());
        for (String kind : new String[]{"Causes", "Charities", "Developers", "Games"}) {
            summary.addProperty("numberOf" + kind + "Followed", 0);
        }
        data.add("relationshipsSummary", payload(uri + "/relationshipsSummary", summary));
        JsonObject providers = new JsonObject();
        for (Map.Entry<String, String[]> identity : user.identities.entrySet()) {
            providers.addProperty(identity.getKey(), identity.getValue()[0]);
        }
        data.add("authProviders", payload(uri + "/authProviders", providers));
        return payload(uri, data);
    }

    private static JsonObject appPayload(JsonObject app) {
        String id = app.get("id").getAsString();
        String uri = "games/" + id;
        JsonObject data = entity("game", id, app.get("name").getAsString(), app.get("avatar").getAsString(), app.getAsJsonObject("properties"));
        JsonObject developer = app.getAsJsonObject("developer");
        String developerId = developer.get("id").getAsString();
        data.add("developer", payload("developers/" + developerId, entity("developer", developerId, developer.get("name").getAsString(), "", null)));
        data.add("pushNotificationsSummary", payload(uri + "/pushNotificationsSummary", new JsonObject()));
        JsonArray providers = new JsonArray();
        for (JsonElement provider : app.getAsJsonArray("inviteProviders")) {
            providers.add(payload(uri + "/inviteProviders/" + provider.getAsJsonObject().get("id").getAsString(), provider.getAsJsonObject()));
        }
        data.add("inviteProviders", list(providers));
        return payload(uri, data);
    }

    private JsonObject activityPayload(Activity activity, User viewer) {
        String uri = "activities/" + activity.id;
        JsonObject properties = new JsonObject();
        properties.addProperty("text", activity.text);
        JsonArray images = new JsonArray();
        if (activity.image != null) {
            images.add(apiUrl + activity.image);
        }
        properties.add("image_list", images);
        properties.addProperty("button_text", "");
        properties.addProperty("action", "");
        JsonObject fields = new JsonObject();
        fields.addProperty("guid", activity.id);
        fields.addProperty("created_date", activity.created);
        fields.addProperty("featured", activity.featured);
        fields.add("properties", properties);
        JsonObject inner = new JsonObject();
        inner.add("data", fields);
        JsonObject data = new JsonObject();
        data.add("activity", inner);
        JsonObject owner = new JsonObject();
        owner.add("user", userPayload(users.get(activity.owner), viewer));
        JsonObject relations = new JsonObject();
        relations.add("owner", owner);
        JsonObject relationsData = new JsonObject();
        relationsData.add("data", relations);
        data.add("relations", relationsData);
        JsonObject likes = new JsonObject();
        likes.addProperty("numberOfLikes", activity.likes.size());
        data.add("likesCount", payload(uri + "/likesCount", likes));
        JsonObject status = new JsonObject();
        status.addProperty("isLiked", activity.likes.containsKey(viewer.guid));
        Long date = activity.likes.get(viewer.guid);
        status.addProperty("date", date == null ? 0 : date);
        data.add("likeStatus", payload(uri + "/likeStatus", status));
        return payload(uri, data);
    }

    private JsonObject leaderboardPayload(Leaderboard board, User viewer) {
        String uri = "leaderboards/" + board.id;
        JsonObject data = new JsonObject();
        data.add("leaderboard", payload(uri + "/meta", board.meta));
        JsonObject myScore = board.scores.containsKey(viewer.guid) ? scorePayload(board, viewer.guid, viewer) : new JsonObject();
        myScore.addProperty("uri", uri + "/scores/" + viewer.guid);
        data.add("myScore", myScore);
        return payload(uri, data);
    }

    private JsonObject scorePayload(Leaderboard board, String player, User viewer) {
        JsonObject score = new JsonObject();
        score.add("user", userPayload(users.get(player), viewer));
        score.addProperty("value", board.scores.get(player));
        score.addProperty("rank", ranking(board).indexOf(player) + 1);
        return payload("leaderboards/" + board.id + "/scores/" + player, score);
    }

    // ---- helpers ----

    private static JsonObject entry(User caller, JsonObject args, String... keys) {
        JsonObject entry = new JsonObject();
        entry.addProperty("user", caller.guid);
        for (String key : keys) {
            entry.add(key, args.has(key) ? args.get(key) : JsonNull.INSTANCE);
        }
        return entry;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String required(JsonObject object, String key) throws Failure {
        String value = string(object, key);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "Missing " + key);
        }
        return value;
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- notifications (for the notifications screen) ----
    // A notification tells its user that origin followed them, liked or commented their activity,
    // or posted an activity while followed by them. Follows, likes and posts add one; the seed's
    // optional "notifications" add the rest (comments have no procedure of their own).

    private static final class Notice {
        long id, created;
        String user, type, origin, activity;
        boolean read;
    }

    private final List<Notice> notices = new ArrayList<>();

    private void seedNotifications(JsonObject seed) {
        if (!seed.has("notifications")) {
            return;
        }
        for (JsonElement element : seed.getAsJsonArray("notifications")) {
            JsonObject seedNotice = element.getAsJsonObject();
            Notice notice = notify(seedNotice.get("user").getAsString(), seedNotice.get("type").getAsString(),
                    seedNotice.get("origin").getAsString(), string(seedNotice, "activity"));
            notice.created = seedNotice.get("created").getAsLong();
            notice.read = seedNotice.get("read").getAsBoolean();
        }
    }

    private Notice notify(String user, String type, String origin, String activity) {
        Notice notice = new Notice();
        notice.id = ++sequence;
        notice.created = System.currentTimeMillis() / 1000;
        notice.user = user;
        notice.type = type;
        notice.origin = origin;
        notice.activity = activity;
        notices.add(notice);
        return notice;
    }

    /** The page of the caller's notifications at offset, newest first. */
    private JsonArray notifications(User caller, int offset, int count) throws Failure {
        if (offset < 0 || count < 0) {
            throw new Failure(400, "Bad offset or count");
        }
        List<Notice> mine = new ArrayList<>();
        for (Notice notice : notices) {
            if (notice.user.equals(caller.guid)) {
                mine.add(notice);
            }
        }
        Collections.sort(mine, (a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Long.compare(b.id, a.id));
        JsonArray data = new JsonArray();
        for (Notice notice : mine.subList(Math.min(offset, mine.size()), Math.min(offset + count, mine.size()))) {
            data.add(notificationPayload(notice, caller));
        }
        return data;
    }

    /** A follow's subject is the followed user; the others' is the activity. */
    private JsonObject notificationPayload(Notice notice, User viewer) throws Failure {
        String uri = "notifications/" + notice.id;
        JsonObject fields = new JsonObject();
        fields.addProperty("guid", "n" + notice.id);
        fields.addProperty("id", notice.id);
        fields.addProperty("created_date", notice.created);
        fields.addProperty("status", notice.read ? "1" : "0");
        fields.addProperty("type", notice.type);
        JsonObject inner = new JsonObject();
        inner.add("data", fields);
        JsonObject origin = new JsonObject();
        origin.add("user", userPayload(user(notice.origin), viewer));
        JsonObject subject = new JsonObject();
        if (notice.activity == null) {
            subject.add("user", userPayload(user(notice.user), viewer));
        } else {
            subject.add("activity", activityPayload(activity(viewer.app, notice.activity), viewer));
        }
        JsonObject relations = new JsonObject();
        relations.add("origin", origin);
        relations.add("subject", subject);
        JsonObject relationsData = new JsonObject();
        relationsData.add("data", relations);
        JsonObject data = new JsonObject();
        data.add("notification", inner);
        data.add("relations", relationsData);
        return payload(uri, data);
    }

    // ---- presence (for the user list) ----
    // A user is online while they called the backend (auth included) within ONLINE_SECONDS.

    private static final long ONLINE_SECONDS = 300;

    private final Map<String, Long> lastSeen = new LinkedHashMap<>();

    private void seen(String guid) {
        lastSeen.put(guid, System.currentTimeMillis() / 1000);
    }

    /** Each guid's presence: 1 online, 0 offline (unknown guids are offline). */
    private JsonObject presences(JsonArray guids) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject presences = new JsonObject();
        for (JsonElement guid : guids) {
            Long seen = lastSeen.get(guid.getAsString());
            presences.addProperty(guid.getAsString(), seen != null && now - seen <= ONLINE_SECONDS ? 1 : 0);
        }
        return presences;
    }
}
