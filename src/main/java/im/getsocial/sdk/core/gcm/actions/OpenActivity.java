/*
 * Parses one argument into activityId. When performed, it logs the id and opens the activities
 * feed through HostScreen, which waits for the host's activity if needed.
 */
package im.getsocial.sdk.core.gcm.actions;

import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;
import im.getsocial.sdk.core.gcm.NotificationAction;
import im.getsocial.sdk.core.util.Log;

/**
 * Action "2": opens the activity (feed post) whose id is the first argument.
 */
public class OpenActivity extends NotificationAction {

    // No initializer: readArgs sets it from the super constructor.
    private String activityId;

    public OpenActivity(String userGuid, String... args) {
        super(userGuid, args);
    }

    @Override
    protected void readArgs(String... args) {
        // Runs from the super constructor, so a missing id makes the constructor throw and no
        // action is built; extra arguments are ignored.
        if (args.length < 1) {
            throw new IllegalArgumentException("OpenActivity needs the activity's id");
        }
        activityId = args[0];
    }

    /**
     * Opens the activities feed, the screen that shows the activity.
     */
    @Override
    public void perform() {
        Log.d(TAG, "Activity %s opened from a notification", activityId);
        HostScreen.show(ActivitiesViewBuilder.construct());
    }
}
