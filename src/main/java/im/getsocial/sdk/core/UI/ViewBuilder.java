/*
 * Describes a screen and opens it. show() checks for an activity, switches to its UI thread, has
 * the subclass build the page through getContentView, and passes any non-null page to the
 * Controller. Title and action observer are settings shared by every screen; only the title is
 * serialised, and the observer stays with the live object.
 */
package im.getsocial.sdk.core.UI;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

/**
 * A serializable description of one screen. show() builds its ContentView and hands it to the UI
 * controller, which opens the popup Window or adds the page to the open one. onSerialize and
 * onDeserialize let a host such as Unity keep a builder as JSON and open the same screen later.
 */
public abstract class ViewBuilder {

    private static final String TITLE_PROPERTY = "title";

    private String title;
    private ViewBuilderActionObserver viewBuilderActionObserver;

    protected ViewBuilder() {
    }

    /**
     * Sets the title of the screen. null keeps the screen's own title.
     */
    public ViewBuilder setTitle(String title) {
        this.title = title;
        // Returns this so settings can be chained before show().
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sets the observer that hears of what the user does on the screen as action names with a
     * string payload, e.g. a selected user serialized as JSON.
     */
    public ViewBuilder setViewBuilderActionObserver(ViewBuilderActionObserver viewBuilderActionObserver) {
        this.viewBuilderActionObserver = viewBuilderActionObserver;
        return this;
    }

    public ViewBuilderActionObserver getViewBuilderActionObserver() {
        return viewBuilderActionObserver;
    }

    /**
     * Writes the builder's settings into json. Subclasses call super first and add their own keys.
     */
    public void onSerialize(JsonObject json) {
        GsonHelper.putOptProperty(json, TITLE_PROPERTY, title);
    }

    /**
     * Reads the settings written by onSerialize. A missing title clears it.
     */
    public void onDeserialize(JsonObject json) {
        title = GsonHelper.asString(json.get(TITLE_PROPERTY), null);
    }

    /**
     * Builds the page and hands it to the listener, or null when the page may not be opened.
     */
    protected abstract void getContentView(Context context, OnContentViewListener onContentViewListener);

    /**
     * Opens the screen on the host's activity, on its UI thread, so a host may call this from any
     * thread. A null page (for example refused by the OnActionPerformListener) opens nothing, and
     * so does a call before the SDK was started from an activity.
     */
    public void show() {
        final Controller controller = GetSocial.getController();
        // The activity is read on the caller's thread, and the same activity is then used for
        // scaling and building, even if the host switches activity before the runnable runs.
        final Activity activity = controller.getActivity();
        if (activity == null) {
            Log.w("ViewBuilder", "No activity to show the screen on; start the SDK first");
            return;
        }
        // runOnUiThread runs the work at once when called on the UI thread and posts it otherwise;
        // Controller.addContentView goes through the same step again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pages scale their built-in sizes as they are built, so scaling is set up first.
                GetSocial.getConfiguration().adjustToActivity(activity);
                // getContentView may call the listener right away or later; either way a null page
                // is dropped here, and any other page goes to the controller captured above.
                getContentView(activity, new OnContentViewListener() {
                    @Override
                    public void onContentView(ContentView view) {
                        if (view != null) {
                            controller.addContentView(view);
                        }
                    }
                });
            }
        });
    }

    public interface OnContentViewListener {
        void onContentView(ContentView view);
    }

    public interface ViewBuilderActionObserver {
        void onAction(String action, String data);
    }
}
