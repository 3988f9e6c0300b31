/*
 * Resource holding a leaderboard's identifier, name, units, sort direction, format and published
 * flag, each read from the data object in parse.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class LeaderboardMetaData extends Resource {

    private String leaderboardId;

    private String name;

    private String units;

    private int direction;

    private String format;

    private boolean published;

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getName() {
        return name;
    }

    public String getUnits() {
        return units;
    }

    public int getDirection() {
        return direction;
    }

    public String getFormat() {
        return format;
    }

    public boolean isPublished() {
        return published;
    }

    @Override
    protected void parse(JsonObject data) {
        // The identifier comes from "dev_id_string", not from the resource uri.
        leaderboardId = data.get("dev_id_string").getAsString();
        name = data.get("name").getAsString();
        units = data.get("units").getAsString();
        // 2 for descending ("DESC"), 1 otherwise
        direction = data.get("direction").getAsString().equals("DESC") ? 2 : 1;
        format = data.get("format").getAsString();
        // True only for the exact string "1"; any other text, such as "0" or "true", gives false.
        published = data.get("published").getAsString().equals("1");

    }
}
