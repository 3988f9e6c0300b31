/*
 * Exercises the popup Window that the GetSocial controller hosts over a UnityPlayerActivity.
 * Before each test a fresh host is built, the controller's window is cleared, and an observer
 * starts logging content events. Pages are pushed through addContentView and the main looper is
 * advanced in 50 ms steps so animations and posted work finish. Page lifecycle calls and
 * CONTENT_OPEN and CONTENT_CLOSE events go into one shared calls list, so tests can assert their
 * exact order. Native graphics mode lets the nine-patch test read real pixels.
 */
package im.getsocial.sdk.core.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.unity3d.player.UnityPlayerActivity;

import im.getsocial.SocialTestBase;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.SubsystemHelper;
import im.getsocial.sdk.core.UI.drawable.NinePatchDrawable;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The popup Window's jobs (back, close, tint, the page limit) and the rules they rest on: the page
 * stack and its positions, the pages' lifecycle, and the animation styles.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowRulesTest extends SocialTestBase {

    /**
     * Shared by Page and the bus observer; tests clear it before each step whose order they
     * assert.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * An inner class so its lifecycle callbacks write to this test's calls list; the title is the
     * name, so the window title shows which page is on top.
     */
    class Page extends ContentView {
        final String name;

        Page(Context context, String name) {
            super(context);
            this.name = name;
            setTitle(name);
        }

        @Override
        public void onResume() {
            calls.add("resume " + name);
        }

        @Override
        public void onPause() {
            calls.add("pause " + name);
        }

        @Override
        public void onDestroy() {
            calls.add("destroy " + name);
        }
    }

    @Before
    public void openHost() {
        // A new host for every test, since the controller and window are singletons that outlive
        // one test.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        SubsystemHelper.preInit(activity);
        GetSocial.getConfiguration().adjustToActivity(activity);
        GetSocial.getController().setActivity(activity);
        // Drops any window left by an earlier test so addContentView opens a new one.
        GetSocial.getController().window = null;
        // Logs the event type followed by its data, if any, so an open shows as CONTENT_OPEN
        // {"source":0}.
        Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.CONTENT_OPEN, Event.Type.CONTENT_CLOSE}, new EventObserver(false) {
            @Override
            public void onReceive(Event.Type type, Object data) {
                calls.add(type + (data == null ? "" : " " + data));
            }
        });
    }

    private Page add(String name) {
        Page page = new Page(activity, name);
        GetSocial.getController().addContentView(page);
        // 300 ms lets the push animation end before the caller inspects the window.
        idle(300);
        return page;
    }

    private static Window window() {
        return GetSocial.getController().window;
    }

    /**
     * Advances the looper in 50 ms steps, rounding up: 100 gives two steps, 130 gives three, which
     * is 150 ms.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void backPopsAPageAndCloseAndTheTintCloseTheWindow() throws Exception {
        add("one");
        add("two");
        Window window = window();
        // With two pages the back button shows and the title is the top page's.
        assertEquals(View.VISIBLE, window.backButton.getVisibility());
        assertEquals("two", window.title.getText().toString());

        calls.clear();
        window.backButton.performClick();
        idle(300);
        // Back pauses and destroys the top page before resuming the page below.
        assertEquals("[pause two, destroy two, resume one]", calls.toString());
        assertEquals("one", window.title.getText().toString());
        // Back is hidden again once a single page is left.
        assertEquals(View.GONE, window.backButton.getVisibility());

        calls.clear();
        ((View) getField(window, "closeButton")).performClick();
        idle(600);
        // Closing pauses and destroys the last page, then fires CONTENT_CLOSE; the controller
        // forgets the window and its root is detached.
        assertEquals("[pause one, destroy one, CONTENT_CLOSE]", calls.toString());
        assertNull(window());
        assertNull(window.root.getParent());

        calls.clear();
        add("three");
        // The tint is the root's first child; a touch down on it closes the window like the close
        // button.
        View tint = ((ViewGroup) window().root).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        tint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(600);
        // The open event fires before the first page is resumed.
        assertEquals("[CONTENT_OPEN {\"source\":0}, resume three, pause three, destroy three, CONTENT_CLOSE]", calls.toString());
        assertNull(window());
    }

    @Test
    public void pagesStackSideBySideAndTheWindowKeepsTwenty() {
        Page first = add("p0");
        // 21 pages in all, one more than the window keeps.
        for (int i = 1; i <= 20; i++) {
            add("p" + i);
        }
        Window window = window();
        // The oldest page, p0, is destroyed and removed, leaving 20.
        assertEquals(20, window.content.getChildCount());
        assertTrue(calls.contains("destroy p0"));
        assertFalse(first == window.content.getChildAt(0));

        int width = window.width;
        assertTrue(width > 0);
        // Pages sit side by side, each one window wide, and the strip is shifted left by width
        // times (count minus 1); with 20 pages that is -19 widths, showing the last.
        assertEquals(-width * 19, ((ViewGroup.MarginLayoutParams) window.content.getLayoutParams()).leftMargin);
        for (int i = 0; i < 20; i++) {
            ContentView page = (ContentView) window.content.getChildAt(i);
            assertEquals(width, page.getLayoutParams().width);
            // Only the last page is flagged as on top.
            assertEquals(i == 19, page.isOnTop);
        }

        window.removeContentViews(3);
        idle(600);
        // Removing 3 of the 20 leaves 17, shifts the strip to -16 widths and makes child 16
        // current; children are p1 to p17, so the title is p17.
        assertEquals(17, window.content.getChildCount());
        assertEquals(-width * 16, ((ViewGroup.MarginLayoutParams) window.content.getLayoutParams()).leftMargin);
        assertSame(window.getCurrentContentView(), window.content.getChildAt(16));
        assertEquals("p17", window.title.getText().toString());
    }

    @Test
    public void pagesFollowTheHostActivityOnceEach() {
        add("one");
        calls.clear();
        // The page is already resumed, so this first resume must be ignored.
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME, null);
        idle(100);
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE, null);
        idle(100);
        // A second pause in a row must also be ignored, so each state change reaches the page
        // once.
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE, null);
        idle(100);
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME, null);
        idle(100);
        assertEquals("[pause one, resume one]", calls.toString());
    }

    @Test
    public void aNinePatchDrawsEachFrameAlike() throws Exception {
        Bitmap art = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        art.eraseColor(0x80FF0000);
        File file = new File(activity.getFilesDir(), "patch.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Configuration configuration = GetSocial.getConfiguration();
        // The image path is set inside a transaction, as the configuration expects for changes.
        configuration.beginTransaction();
        configuration.setImagePath("patch.bg-image", file.getPath());
        configuration.endTransaction();
        NinePatchDrawable patch = NinePatchDrawable.createNinePatchWithCapInsets(activity.getResources(), configuration, "patch.bg-image", "patch.insets");
        // The 8 by 8 image is stretched over a 40 by 40 area.
        patch.setBounds(0, 0, 40, 40);
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        patch.draw(new Canvas(frame));
        int first = frame.getPixel(20, 20);
        // Clearing and drawing again must give the same centre pixel, so a draw leaves no state
        // that changes the next frame.
        frame.eraseColor(0);
        patch.draw(new Canvas(frame));
        assertEquals(first, frame.getPixel(20, 20));
    }

    @Test
    public void animatorStylesBuildTheirAnimations() {
        View background = new View(activity);
        View view = new View(activity);
        final List<String> ends = new ArrayList<>();
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ends.add("end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        WindowAnimator animator = new WindowAnimator(300, 600);
        // Style 0 animates nothing: the listener ends at once, the duration is 0 and no animation
        // is set.
        animator.setAnimation(0, 100);
        assertEquals(0, animator.animateIn(background, view, listener));
        assertEquals("[end]", ends.toString());
        assertNull(view.getAnimation());

        animator.setAnimation(2, 100);
        // Style 2 returns its duration, fades the view, and runs the background for
        // DEFAULT_DURATION rather than the given 100.
        assertEquals(100, animator.animateOut(background, view, listener));
        assertTrue(view.getAnimation() instanceof AlphaAnimation);
        assertEquals(WindowAnimator.DEFAULT_DURATION, background.getAnimation().getDuration());

        animator.setAnimation(3, 100);
        animator.animateIn(background, view);
        // Style 3 combines three animations into a set.
        assertEquals(3, ((AnimationSet) view.getAnimation()).getAnimations().size());

        animator.setAnimation(7, 100);
        animator.animateIn(background, view);
        assertTrue(view.getAnimation() instanceof ScaleAnimation);

        // The configured style is saved so the finally block puts back the value other tests see.
        int style = GetSocial.getConfiguration().getAnimationStyle("window.animation-style");
        setAnimationStyle(0);
        try {
            add("one");
            // With style 0 the root's second child, after the tint, gets no animation.
            assertNull(((ViewGroup) window().root).getChildAt(1).getAnimation());
            // close(false) reports 0 with no animation, so the window is gone at once without
            // idling.
            assertEquals(0, window().close(false));
            assertNull(window());
        } finally {
            setAnimationStyle(style);
        }
    }

    /**
     * Writes the style inside a transaction, as configuration changes require.
     */
    private static void setAnimationStyle(int style) {
        GetSocial.getConfiguration().beginTransaction();
        GetSocial.getConfiguration().setAnimationStyle("window.animation-style", style);
        GetSocial.getConfiguration().endTransaction();
    }
}
