/*
 * Resource holding follower and followed counts, the latter also broken down by kind of target,
 * all read as integers in parse. Two counts can be changed locally through setters that notify
 * observers, while a server update replaces all seven whenever its data hash differs.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class RelationshipsSummary extends Resource {

    private int numberOfFollowers;
    private int numberOfFollowed;

    /**
     * Per-kind followed counts are read separately from numberOfFollowed; nothing here checks that
     * they add up to it.
     */
    private int numberOfUsersFollowed;
    private int numberOfCausesFollowed;
    private int numberOfCharitiesFollowed;
    private int numberOfDevelopersFollowed;
    private int numberOfGamesFollowed;

    public int getNumberOfFollowers() {
        return numberOfFollowers;
    }

    public int getNumberOfFollowed() {
        return numberOfFollowed;
    }

    public int getNumberOfUsersFollowed() {
        return numberOfUsersFollowed;
    }

    public int getNumberOfCausesFollowed() {
        return numberOfCausesFollowed;
    }

    public int getNumberOfCharitiesFollowed() {
        return numberOfCharitiesFollowed;
    }

    public int getNumberOfDevelopersFollowed() {
        return numberOfDevelopersFollowed;
    }

    public int getNumberOfGamesFollowed() {
        return numberOfGamesFollowed;
    }

    /**
     * Changes only the follower count; observers are notified and the stored hash stays, so the
     * old data arriving again will not overwrite this value.
     */
    public void setNumberOfFollowers(int numberOfFollowers) {
        this.numberOfFollowers = numberOfFollowers;
        callOnResourceChanged();
    }

    /**
     * Sets numberOfFollowed, the value getNumberOfFollowed returns; the per-kind counts stay as
     * last parsed.
     */
    public void setNumberOfFollowing(final int numberOfFollowing) {
        this.numberOfFollowed = numberOfFollowing;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JsonObject data) {
        numberOfFollowers = data.get("numberOfFollowers").getAsInt();
        numberOfFollowed = data.get("numberOfFollowed").getAsInt();
        numberOfUsersFollowed = data.get("numberOfUsersFollowed").getAsInt();
        numberOfCausesFollowed = data.get("numberOfCausesFollowed").getAsInt();
        numberOfCharitiesFollowed = data.get("numberOfCharitiesFollowed").getAsInt();
        numberOfDevelopersFollowed = data.get("numberOfDevelopersFollowed").getAsInt();
        numberOfGamesFollowed = data.get("numberOfGamesFollowed").getAsInt();
    }
}
