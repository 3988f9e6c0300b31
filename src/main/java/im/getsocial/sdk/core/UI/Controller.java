/*
 * Keeps at most one popup Window on the host's activity. addContentView opens that Window on the
 * main thread and stacks pages onto it, and the Window reports back through onContentClosed when
 * it is gone. Opening and closing each fire an event on the Bus.
 */
package im.getsocial.sdk.core.UI;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;

import java.lang.ref.WeakReference;

/**
 * Shows the SDK's screens on the host's current activity. GetSocial keeps that activity up to
 * date from the host's activity lifecycle; it is held weakly, so a finished activity is not kept.
 */
public class Controller {

    private WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * The host's current activity, or null before the SDK was started from one.
     */
    public Activity getActivity() {
        // Also returns null once the activity has been garbage collected, since only a weak
        // reference is held.
        return activity.get();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * The open popup, or null.
     */
    Window window;

    /**
     * Adds a page to the popup, on the main thread. With no popup open, one opens over the current
     * activity first (after the configuration adjusted its scaling to that activity), and
     * CONTENT_OPEN goes on the Bus with the page's source identifier. Nothing opens without an
     * activity.
     */
    public void addContentView(final ContentView contentView) {
        // The activity is read once on the caller's thread and captured, so the popup opens on it
        // even if a newer activity is set before the runnable runs.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The window is checked on the UI thread, so several calls queued from other
                // threads open only one popup; only the first page's source identifier goes into
                // CONTENT_OPEN.
                if (window == null) {
                    GetSocial.getConfiguration().adjustToActivity(activity);
                    window = new Window(activity);
                    activity.addContentView(window.root, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    JsonObject details = new JsonObject();
                    details.addProperty("source", contentView.getSourceIdentifier());
                    Bus.getInstance().fireEvent(Event.Type.CONTENT_OPEN, details);
                }
                window.addContentView(contentView);
            }
        });
    }

    /**
     * Goes back one page; on the last page the popup closes.
     */
    public void removeContentView() {
        if (window != null) {
            window.removeContentView();
        }
    }

    /**
     * Closes the popup with its animation.
     */
    public void close() {
        if (window != null) {
            window.close(false);
        }
    }

    /**
     * Called by the Window once it closed and disposed of its pages: its views leave the activity
     * and CONTENT_CLOSE goes on the Bus. The removal is posted, as the Window calls this from the
     * end of its animation, inside a draw.
     */
    public void onContentClosed(boolean removeWindow) {
        if (window == null) {
            return;
        }
        final ViewGroup root = window.root;
        // The field is cleared at once, so a page added before the posted removal runs opens a
        // fresh popup instead of joining the closing one.
        window = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The parent check skips the removal if the root has already left the activity.
                if (root.getParent() != null) {
                    ((ViewGroup) root.getParent()).removeView(root);
                }
            }
        });
        // The event fires right away, before the posted removal takes the views off.
        Bus.getInstance().fireEvent(Event.Type.CONTENT_CLOSE, null);
    }
}
