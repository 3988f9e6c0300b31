/*
 * Shows a ViewBuilder at once when the controller has an activity; otherwise it defers the show to
 * the next ACTIVITY_ON_RESUME.
 */
package im.getsocial.sdk.core.gcm.actions;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;

/**
 * Shows the screen of a push action on the host's activity. A tap can start the process cold,
 * through the deep-link activity, before the host has an activity: the screen then opens when the
 * host's first activity resumes.
 */
final class HostScreen {

    private HostScreen() {
    }

    static void show(final ViewBuilder builder) {
        if (GetSocial.getController().getActivity() != null) {
            builder.show();
            return;
        }
        // A main-thread observer, so the deferred show runs on the UI thread.
        Bus.getInstance().addObserverFor(Event.Type.ACTIVITY_ON_RESUME, new EventObserver(true) {
            @Override
            public void onReceive(Event.Type type, Object data) {
                // Cancelling first makes the observer one-shot: a resume already posted to the
                // main thread is then dropped, so the screen opens once.
                cancel();
                Bus.getInstance().removeObserver(this);
                builder.show();
            }
        });
    }
}
