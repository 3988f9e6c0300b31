/*
 * Shows a modal panel over a full-screen tint that closes the panel on its first touch. The panel
 * holds a header (back button, title, close button), an overlay image and a horizontal strip of
 * pages. Pages sit side by side in `content`, and a negative left margin keeps only the last one
 * visible. Adding or removing pages slides the strip by whole page widths, then re-applies that
 * margin through updatePosition. The shared flags `removing` and `animatingContent` stop
 * overlapping removals and block touches while the strip moves. Activity pause and resume events
 * from the Bus reach the top page on the main thread until onDispose unregisters the observer.
 */
package im.getsocial.sdk.core.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.AssetButton;
import im.getsocial.sdk.core.UI.components.MultiTextView;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;
import im.getsocial.sdk.core.util.CompatibilityManager;
import im.getsocial.sdk.core.util.InstanceCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the whole view tree of one panel and handles clicks on its back and close buttons.
 */
public class Window implements View.OnClickListener {

    /**
     * The tint view is added to root before the panel, so the panel draws above it and receives
     * touches first.
     */
    FrameLayout root;
    private View modal;
    private RelativeLayout window;
    private RelativeLayout header;
    LinearLayout content;
    FrameLayout contentContainer;
    AssetButton backButton;
    Title title;
    private AssetButton closeButton;

    /**
     * Page width: the panel width minus the content container's left and right padding. For
     * example, 600 − 20 − 20 = 560. Every page is laid out at this width, and the strip offset is
     * a multiple of it.
     */
    int width;
    private WindowAnimator windowAnimator;
    private EventObserver lifeCycleEventObserver;

    /**
     * Set when a page removal or a close begins, so further removeContentViews calls do nothing. A
     * multi-page removal clears it 32 ms after finishing, but close never clears it.
     */
    boolean removing;
    /**
     * True while the strip slides; the strip's dispatchTouchEvent then consumes every touch
     * without passing it to the pages.
     */
    boolean animatingContent;

    Configuration configuration;
    /**
     * Bound to the main looper, so lifecycle events are handled on the UI thread whatever thread
     * sends them.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * View ids; onClick tells the two buttons apart by ID_BACK and ID_CLOSE.
     */
    private final static int ID_HEADER = 1;
    private final static int ID_CONTENT = 2;
    private final static int ID_BACK = 3;
    private final static int ID_CLOSE = 5;
    private final static int ID_TITLE = 6;
    private final static int ID_TITLE_BADGE = 7;

    Window(Activity activity) {
        InstanceCounter.addReference(this.getClass().getName(), this);

        configuration = GetSocial.getConfiguration();

        int windowWidth = configuration.getDimension("window.width");
        int windowHeight = configuration.getDimension("window.height");

        // A configured background image is scaled to the panel's size; otherwise the configured
        // background colour is used.
        Drawable windowBg = configuration.get("window.bg-image") == null ?
                configuration.getDrawable("window.bg-color") :
                configuration.getDrawable("window.bg-image", windowWidth, windowHeight);

        // root
        root = new FrameLayout(activity);

        // modal view (for touch interception)
        modal = new View(activity) {
            // Only the first touch starts a close. Later touches are still consumed, so nothing
            // under the tint reacts while the panel animates out.
            private boolean listen = true;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (listen) {
                    listen = false;
                    Window.this.close(false);
                }

                return true;
            }
        };
        modal.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        modal.setBackgroundColor(configuration.getColor("window.tint-color"));

        root.addView(modal);

        // window
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                windowWidth,
                windowHeight);
        layoutParams.gravity = Gravity.CENTER;

        window = new RelativeLayout(activity) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Recomputes the page width from the real laid-out width, then resizes every page
                // and the strip offset to match.
                width = w -
                        contentContainer.getPaddingLeft() -
                        contentContainer.getPaddingRight();
                updatePosition();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                super.onTouchEvent(event);
                // The panel is drawn over the tint, so consuming the touch here keeps it from
                // reaching the tint view, which would close the panel.
                return true; // do not close window if user clicks on it
            }
        };
        window.setLayoutParams(layoutParams);

        CompatibilityManager.viewSetBackground(window, windowBg);

        root.addView(window);

        // header
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                configuration.getDimension("header.height"));

        header = new RelativeLayout(activity);
        header.setId(ID_HEADER);
        header.setLayoutParams(headerParams);

        CompatibilityManager.viewSetBackground(header, configuration.getDrawable("header.bg-color"));

        // back button
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                configuration.getDimension("back-button.width"),
                configuration.getDimension("back-button.height"));
        backParams.leftMargin = configuration.getDimension("back-button.margin-left");
        backParams.topMargin = configuration.getDimension("back-button.margin-top");
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        backButton = new AssetButton(activity, GetSocial.getConfiguration(), "back-button.bg-image-normal", "back-button.bg-image-pressed");
        backButton.setId(ID_BACK);
        backButton.setLayoutParams(backParams);
        backButton.setContentDescription("Navigation Button");
        backButton.setOnClickListener(this);

        header.addView(backButton);

        // title
        LinearLayout titleBar = new LinearLayout(activity);

        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titleBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title bar's side margins reserve the back button's and close button's space plus
        // their margins, so the centred title cannot run under either button.
        titleBarParams.leftMargin = configuration.getDimension("back-button.margin-left") + configuration.getDimension("back-button.width");
        titleBarParams.rightMargin = configuration.getDimension("close-button.margin-right") + configuration.getDimension("close-button.width");

        titleBar.setPadding(
                0,
                configuration.getDimension("header.padding-top"),
                0,
                configuration.getDimension("header.padding-bottom"));
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER);

        header.addView(titleBar);

        // title content
        LinearLayout.LayoutParams titleContentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        this.title = new Title(activity);
        titleContentParams.gravity = Gravity.CENTER;
        this.title.setLayoutParams(titleContentParams);
        this.title.setGravity(Gravity.CENTER_HORIZONTAL);
        this.title.setMaxLines(1);
        this.title.setId(ID_TITLE);

        titleBar.addView(this.title);

        // close button
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                configuration.getDimension("close-button.width"),
                configuration.getDimension("close-button.height"));
        closeParams.topMargin = configuration.getDimension("close-button.margin-top");
        closeParams.rightMargin = configuration.getDimension("close-button.margin-right");
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        closeButton = new AssetButton(activity, GetSocial.getConfiguration(), "close-button.bg-image-normal", "close-button.bg-image-pressed");
        closeButton.setId(ID_CLOSE);
        closeButton.setLayoutParams(closeParams);
        closeButton.setContentDescription("Close Button");
        closeButton.setOnClickListener(this);

        header.addView(closeButton);

        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // overlay image
        View overlay = new View(activity);
        overlay.setLayoutParams(overlayParams);

        CompatibilityManager.viewSetBackground(overlay, configuration.getDrawable("window.overlay-image"));

        // content view
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        contentContainer = new FrameLayout(activity);
        contentContainer.setLayoutParams(contentParams);

        contentContainer.setPadding(
                configuration.getDimension("content.margin-left"),
                configuration.getDimension("content.margin-top"),
                configuration.getDimension("content.margin-right"),
                configuration.getDimension("content.margin-bottom"));

        FrameLayout.LayoutParams stripParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The page strip: a horizontal row whose touches are swallowed while animatingContent is
        // set.
        content = new LinearLayout(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return animatingContent || super.dispatchTouchEvent(ev);
            }
        };
        content.setId(ID_CONTENT);
        content.setLayoutParams(stripParams);
        content.setOrientation(LinearLayout.HORIZONTAL);

        contentContainer.addView(content);

        // Initial page width comes from the configured panel size; onSizeChanged replaces it once
        // layout runs.
        width = windowWidth -
                contentContainer.getPaddingLeft() -
                contentContainer.getPaddingRight();

        // Later children draw on top, so the overlay image covers the pages and the header sits
        // above both.
        window.addView(contentContainer);
        window.addView(overlay);
        window.addView(header);

        windowAnimator = new WindowAnimator(windowWidth, windowHeight);
        // The opening animation starts as soon as the panel is built.
        windowAnimator.animateIn(modal, window);

        // update on resume / pause
        lifeCycleEventObserver = new EventObserver(false) {
            @Override
            public void onReceive(final Event.Type type, Object details) {
                // The top page is looked up when the posted runnable runs, not when the event
                // arrives.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == Event.Type.ACTIVITY_ON_RESUME) {
                            ContentView contentView = getCurrentContentView();
                            if (contentView != null)
                                contentView.resume();
                        } else if (type == Event.Type.ACTIVITY_ON_PAUSE) {
                            ContentView contentView = getCurrentContentView();
                            if (contentView != null)
                                contentView.pause();
                        }
                    }
                });
            }
        };
        // This registration lasts until onDispose removes the observer.
        Bus.getInstance().addObserverFor(new Event.Type[] {Event.Type.ACTIVITY_ON_PAUSE, Event.Type.ACTIVITY_ON_RESUME}, lifeCycleEventObserver);
    }

    public void onTitleChanged(ContentView contentView, String title) {
        // Only the top page may change the title. The text is replaced and faded in over 128 ms,
        // ending the fade-out that page changes start.
        if (contentView == content.getChildAt(content.getChildCount() - 1)) {
            this.title.clear();
            this.title.addText(title, configuration.getTextStyle("title.text-style"));
            this.title.fadeIn(128);
        }
    }

    public void onTitleBadgeChanged(ContentView contentView, Bitmap bitmap) {
        // The top page's bitmap becomes the badge, and a null bitmap clears it. A call from any
        // other page also clears the badge.
        if (contentView == content.getChildAt(content.getChildCount() - 1)) {
            title.setBadge(bitmap);
        } else if (contentView != content.getChildAt(content.getChildCount() - 1) || bitmap == null) {
            title.setBadge(null);
        }
    }

    /**
     * Title view with reusable fade animations. Because fillAfter is set, a fade-out leaves the
     * title hidden until fadeIn runs again.
     */
    class Title extends MultiTextView {

        private AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        private AlphaAnimation fadeOut;

        public Title(Context context) {
            super(context);

            fadeIn.setFillAfter(true);

            fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setFillAfter(true);
        }

        public void fadeIn(long duration) {
            fadeIn.setDuration(duration);
            this.startAnimation(fadeIn);
        }

        public void fadeOut(long duration) {
            fadeOut.setDuration(duration);
            this.startAnimation(fadeOut);
        }
    }

    @Override
    public void onClick(View v) {
        // Back asks the controller to remove a content view; close animates the panel out with
        // removeWindow false.
        switch (v.getId()) {
            case ID_BACK:
                GetSocial.getController().removeContentView();
                break;

            case ID_CLOSE:
                this.close(false);
                break;
        }
    }

    // close window

    protected int close(boolean removeWindow) {
        // Hides the soft keyboard, marks the panel as removing, and plays the close animation. It
        // returns that animation's length in ms; with animation type 0 it returns 0 and the end
        // callback runs at once. When the animation ends, all pages are disposed and the
        // controller is told, with the removeWindow flag passed through.
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        removing = true;

        return windowAnimator.animateOut(modal, window, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                onDispose();
                GetSocial.getController().onContentClosed(removeWindow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    // dispose

    public void onDispose() {
        // Pages are walked from last to first, so removing one never shifts the index of a page
        // still to be visited. Only the top page is paused, since it is the only one resumed. Each
        // page is detached from this window and destroyed, and then the lifecycle observer is
        // unregistered.
        int size = content.getChildCount();

        for (int i = size - 1; i >= 0; --i) {
            ContentView page = (ContentView) content.getChildAt(i);
            if (i == size - 1)
                page.pause();
            page.setWindow(null);

            page.onDestroy();

            content.removeView(page);
        }

        Bus.getInstance().removeObserver(lifeCycleEventObserver);
    }

    // content

    public void addContentView(ContentView contentView) {
        // Pushes a page onto the right end of the strip. The keyboard is hidden first.
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        // keep only last twenty content views in content
        if (content.getChildCount() >= 20) {
            ((ContentView) content.getChildAt(0)).onDestroy();
            // The oldest (leftmost) page is dropped, so updatePosition recomputes the offset for
            // one fewer page.
            content.removeViewAt(0);

            updatePosition();
        }

        // add to its parent
        contentView.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each new page gets the current page width and the full height.
        content.addView(contentView);

        // The first page is shown directly, without a slide, and is attached and resumed at once.
        if (content.getChildCount() == 1) {
            this.updatePosition();

            contentView.setWindow(this);
            contentView.resume();
        } else {
            // pause the last view
            ((ContentView) content.getChildAt(content.getChildCount() - 2)).pause();

            // Touches on the strip stay blocked until 32 ms after the slide ends.
            animatingContent = true;

            // Slides the strip left by one page width over 128 ms. fillAfter holds it at the end
            // position until onAnimationEnd applies the matching margin through updatePosition.
            TranslateAnimation animation = new TranslateAnimation(0, -width, 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);
            animation.setDuration(128);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    Window.this.updatePosition();

                    // The new page is attached and resumed only after the slide, while the
                    // previous top page was paused before it.
                    contentView.setWindow(Window.this);
                    contentView.resume();

                    content.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animatingContent = false;
                        }
                    }, 32);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            content.startAnimation(animation);

            // The title fades out in half the slide time, 64 ms. The new page's onTitleChanged
            // call fades the new title in.
            title.fadeOut(animation.getDuration() / 2);
        }

        // The back button shows only when there is a page to go back to.
        backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public void removeContentView() {
        // Pops just the top page.
        this.removeContentViews(1);
    }

    /**
     * Pops `amount` pages with one slide. The call is ignored while a removal or close is already
     * under way. If it would leave no page (amount at least the page count), the whole panel
     * closes instead.
     */
    public void removeContentViews(int amount) {
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        if (!removing) {
            if (content.getChildCount() <= amount) {
                close(false);
            } else {
                removing = true;
                animatingContent = true;

                // Slides the strip right by `amount` pages, at 128 ms per page. For example,
                // amount 2 with width 560 moves 1120 px over 256 ms.
                TranslateAnimation animation = new TranslateAnimation(0, width * amount, 0, 0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setFillAfter(true);
                animation.setDuration(amount * 128);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // remove views
                        for (int i = 0; i < amount; ++i) {
                            // Each pass takes whatever page is last at that moment, so the top
                            // `amount` pages are paused, destroyed and removed in order from the
                            // top down.
                            ContentView contentView = (ContentView) content.getChildAt(content.getChildCount() - 1);

                            contentView.pause();
                            contentView.onDestroy();
                            content.removeViewAt(content.getChildCount() - 1);
                        }

                        // show new content view
                        ContentView top = (ContentView) content.getChildAt(content.getChildCount() - 1);
                        // The page now on top is attached to this window and resumed.
                        top.setWindow(Window.this);
                        top.resume();

                        backButton.setVisibility(content.getChildCount() > 1 ? View.VISIBLE : View.GONE);

                        // update position after
                        Window.this.updatePosition();

                        // Both flags clear 32 ms after the new layout is applied, so touches and
                        // removals stay blocked during that short settle.
                        content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removing = false;
                                animatingContent = false;
                            }
                        }, 32);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                content.startAnimation(animation);

                // The title fades over the full slide duration.
                title.fadeOut(animation.getDuration());
            }
        }
    }

    public List<ContentView> extractContent() {
        // Pauses every page, not only the top one, and returns them in strip order, oldest first.
        // The pages stay children of the strip, and setWindow is not called on them.
        List<ContentView> extractedContent = new ArrayList<>();

        for (int i = 0, size = content.getChildCount(); i < size; ++i) {
            ContentView page = (ContentView) content.getChildAt(i);

            page.pause();
            extractedContent.add(page);
        }

        return extractedContent;
    }

    public void replaceContent(ContentView contentView) {
        // The removed pages get no pause or onDestroy call here. The new page then takes the
        // first-page path of addContentView and appears without a slide.
        content.removeAllViews();
        addContentView(contentView);
    }

    public ContentView getCurrentContentView() {
        // The top page is the strip's last child; null when the strip is empty.
        return content.getChildCount() > 0 ? (ContentView) content.getChildAt(content.getChildCount() - 1) : null;
    }

    final void updatePosition() {
        // Gives every page the current width and marks only the last one as on top. It then sets
        // the strip's left margin to −width × (page count − 1). For example, 3 pages at 560 give
        // −1120, leaving the third page in view.
        ContentView view;
        ViewGroup.LayoutParams layoutParams;

        for (int i = 0, size = content.getChildCount(); i < size; ++i) {
            view = (ContentView) content.getChildAt(i);
            layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);

            view.isOnTop = i == content.getChildCount() - 1;
        }

        // shift the content so that the last view is visible
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        params.setMargins(-width * (content.getChildCount() - 1), 0, 0, 0);
        content.setLayoutParams(params);
    }
}
