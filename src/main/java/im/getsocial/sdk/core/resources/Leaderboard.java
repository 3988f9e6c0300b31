/*
 * Resource pairing a leaderboard's metadata with the current player's score, each built through
 * its own ResourceFactory so an object already registered under the same uri is reused and
 * updated.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.util.GsonHelper;

public class Leaderboard extends Resource {

    private LeaderboardMetaData leaderboardMetaData;

    private LeaderboardScore currentScore;


    public LeaderboardMetaData getLeaderboardMetaData() {
        return leaderboardMetaData;
    }

    public LeaderboardScore getCurrentScore() {
        return currentScore;
    }

    @Override
    protected void parse(JsonObject data) {

        // get(0) takes the single element built from the "leaderboard" object.
        leaderboardMetaData = new ResourceFactory<LeaderboardMetaData>(LeaderboardMetaData.class, data.getAsJsonObject("leaderboard")).get(0);
        // The score is rebuilt only when "myScore" carries a data object; otherwise currentScore
        // keeps its earlier value.
        if (GsonHelper.asJsonObject(data.getAsJsonObject("myScore").get("data"), null) != null) {
            currentScore = new ResourceFactory<LeaderboardScore>(LeaderboardScore.class, data.getAsJsonObject("myScore")).get(0);
        }
    }
}
