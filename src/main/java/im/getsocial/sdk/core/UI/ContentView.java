/*
 * Builds a page as a vertical layout holding one frame: a static column fills the frame, and a
 * loading indicator sits centred over that column. Pages attach to a Window through setWindow,
 * which also forwards titles. The Window drives resume and pause, and one flag guards both against
 * repeated calls. Subclasses add content through addStaticView and addScrollingView and override
 * the lifecycle hooks.
 */
package im.getsocial.sdk.core.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.operation.OperationHandler;

/**
 * One page of the popup Window. Static views fill the page from the top and may take the
 * remaining height by weight; scrolling views go into one scroll area added below them on first
 * use. A loading indicator is shown centred above the page while setLoading(true) holds.
 * The Window calls resume() when the page comes on top and pause() when it leaves; they call the
 * onResume() and onPause() hooks once per change.
 */
public abstract class ContentView extends LinearLayout {

    protected Session session;
    protected OperationHandler operationHandler;

    /**
     * Set by the Window: true only for the page on top of its strip.
     */
    boolean isOnTop;

    private Window window;
    private String title;
    private boolean resumed;

    private final LinearLayout staticArea;
    private LinearLayout scrollingArea;
    private final LoadingIndicator loadingIndicator;

    public ContentView(Context context) {
        super(context);
        // The constructor also calls scale, which reads GetSocial's configuration, so that
        // configuration must exist before any page is built.
        session = Session.getInstance();
        operationHandler = OperationHandler.getInstance();
        setOrientation(VERTICAL);

        // The frame lets the indicator overlap the static column instead of stacking below it.
        FrameLayout body = new FrameLayout(context);
        body.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(body);

        staticArea = new LinearLayout(context);
        staticArea.setOrientation(VERTICAL);
        staticArea.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        body.addView(staticArea);

        // The indicator is 48 units of the built-in layout, scaled to this screen.
        int size = scale(48);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(size, size);
        loadingParams.gravity = Gravity.CENTER;
        loadingIndicator = new LoadingIndicator(context);
        loadingIndicator.setLayoutParams(loadingParams);
        loadingIndicator.setVisibility(GONE);
        body.addView(loadingIndicator);
    }

    public void setTitle(String title) {
        this.title = title;
        if (window != null) {
            window.onTitleChanged(this, title);
        }
    }

    /**
     * Scales a value of the built-in layout (designed for 320x640) to this screen.
     */
    public int scale(int value) {
        return GetSocial.getConfiguration().scaleHardcodedValue(value);
    }

    public void addStaticView(View view) {
        staticArea.addView(view);
    }

    public void addScrollingView(View view) {
        // The scroll area is created on the first call and placed in the static column after the
        // static views added so far; static views added later go below it.
        if (scrollingArea == null) {
            ScrollView scrollView = new ScrollView(getContext());
            // A height of 0 with weight 1 gives the scroll area all the height the static views
            // leave free.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            params.weight = 1;
            scrollView.setLayoutParams(params);
            staticArea.addView(scrollView);

            scrollingArea = new LinearLayout(getContext());
            scrollingArea.setOrientation(VERTICAL);
            scrollingArea.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            scrollView.addView(scrollingArea);
        }
        scrollingArea.addView(view);
    }

    public void setLoading(boolean loading) {
        loadingIndicator.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Goes back one page in the window that shows this page.
     */
    public void previous() {
        if (window != null) {
            window.removeContentView();
        }
    }

    /**
     * The Window attaches itself when the page comes on top and detaches with null on dispose.
     * Attaching shows this page's title.
     */
    void setWindow(Window window) {
        this.window = window;
        // A title set before the page was attached is shown now; later setTitle calls go straight
        // to the window.
        if (window != null && title != null) {
            window.onTitleChanged(this, title);
        }
    }

    void resume() {
        // The flag makes repeated resume calls with no pause in between run onResume only once;
        // pause works the same way.
        if (!resumed) {
            resumed = true;
            onResume();
        }
    }

    void pause() {
        if (resumed) {
            resumed = false;
            onPause();
        }
    }

    /**
     * Called when the page comes on top of the window or the host activity resumes.
     */
    public void onResume() {
    }

    /**
     * Called when the page is covered, closed, or the host activity pauses.
     */
    public void onPause() {
    }

    /**
     * Called once when the window drops the page; it will not be shown again.
     */
    public void onDestroy() {
        // Hides the indicator so a page dropped mid-load leaves none showing; an override that
        // skips super leaves the indicator as it was.
        setLoading(false);
    }

    /**
     * Identifies the kind of page in the analytics of the window that opens with it.
     */
    public int getSourceIdentifier() {
        return 0;
    }
}
