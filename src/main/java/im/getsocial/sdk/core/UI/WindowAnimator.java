/*
 * Builds and plays the panel's open and close animations and the tint's fades, chosen by the
 * configured "window.animation-style". setAnimation fills the in and out fields once, and each out
 * animation reverses its in animation. animateIn and animateOut start the tint fade and the panel
 * animation together and return the panel animation's length in ms. With type 0 nothing animates,
 * and a given listener gets its start and end callbacks at once with a null animation, which lets
 * callers such as close run their cleanup either way.
 */
package im.getsocial.sdk.core.UI;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import im.getsocial.sdk.core.GetSocial;

/**
 * Holds one prepared set of animations that is reused on every open and close.
 */
public class WindowAnimator {

    private Animation animationIn;
    private Animation backgroundAnimationIn;
    private Animation animationOut;
    private Animation backgroundAnimationOut;

    /**
     * Length in ms of the tint fades, and of the panel animations built by the constructor.
     */
    static final int DEFAULT_DURATION = 333;

    private int windowWidth;
    private int windowHeight;

    private int animationType = 0;

    /**
     * These scale, translate, pivot and alpha fields only carry values between the in and out
     * halves of setAnimation.
     */
    private float scaleFromX;
    private float scaleToX;
    private float scaleFromY;
    private float scaleToY;

    private float translateFromX;
    private float translateToX;
    private float translateFromY;
    private float translateToY;

    private float pivotX;
    private float pivotY;

    private float alphaFrom;
    private float alphaTo;

    public WindowAnimator(int width, int height) {
        this.windowWidth = width;
        this.windowHeight = height;

        setAnimation(GetSocial.getConfiguration().getAnimationStyle("window.animation-style"), DEFAULT_DURATION);
    }

    /**
     * Type 0 means no animation, 2 a fade, and 3 a fade combined with scale and slide. Any other
     * value, including 1, falls to the default case, which scales up from zero. The tint fades
     * whenever the type is not 0.
     */
    public void setAnimation(int animationType, int duration) {
        this.animationType = animationType;

        switch (animationType) {

            /*
             * no animation
             */
            case 0:
                // The tint animations for this case are cleared further down, in the shared
                // background block.
                animationIn = null;
                animationOut = null;
                break;

            /*
             * fade
             */
            case 2:
                alphaFrom = 0;
                alphaTo = 1;

                animationIn = new AlphaAnimation(alphaFrom, alphaTo);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new AccelerateDecelerateInterpolator());

                animationOut = new AlphaAnimation(alphaTo, alphaFrom);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateDecelerateInterpolator());
                break;

            /*
             * fade, scale and slide
             */
            case 3:
                alphaFrom = 0;
                alphaTo = 1;

                // alpha
                AlphaAnimation alpha = new AlphaAnimation(alphaFrom, alphaTo);
                alpha.setDuration(duration);
                alpha.setInterpolator(new AccelerateDecelerateInterpolator());

                // scale
                scaleFromX = .5f;
                scaleToX = 1;

                scaleFromY = .5f;
                scaleToY = 1;

                // The pivot is the panel centre in pixels, found by integer division; for example,
                // width 601 gives 300.
                pivotX = windowWidth / 2;
                pivotY = windowHeight / 2;

                ScaleAnimation scale = new ScaleAnimation(
                        scaleFromX, scaleToX,
                        scaleFromY, scaleToY,
                        pivotX, pivotY);
                scale.setInterpolator(new DecelerateInterpolator());

                // translate
                translateFromX = 0;
                translateToX = 0;

                // Relative to the panel's own height, so the panel starts a quarter of its height
                // lower and rises into place.
                translateFromY = 1 / 4f;
                translateToY = 0;

                TranslateAnimation translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, translateFromX, Animation.RELATIVE_TO_SELF, translateToX,
                        Animation.RELATIVE_TO_SELF, translateFromY, Animation.RELATIVE_TO_SELF, translateToY);

                // With false, each child keeps its own interpolator. The set's duration also
                // applies to the scale and translate children, which set none.
                AnimationSet in = new AnimationSet(false);
                in.setDuration(duration);
                in.addAnimation(alpha);
                in.addAnimation(scale);
                in.addAnimation(translate);

                animationIn = in;

                // alpha
                alpha = new AlphaAnimation(alphaTo, alphaFrom);
                alpha.setDuration(duration);
                alpha.setInterpolator(new AccelerateDecelerateInterpolator());

                // scale
                scale = new ScaleAnimation(
                        scaleToX, scaleFromX,
                        scaleToY, scaleFromY,
                        pivotX, pivotY);
                // Closing speeds up as it leaves, while opening slows down as it arrives.
                scale.setInterpolator(new AccelerateInterpolator());

                // translate
                translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, translateToX, Animation.RELATIVE_TO_SELF, translateFromX,
                        Animation.RELATIVE_TO_SELF, translateToY, Animation.RELATIVE_TO_SELF, translateFromY);

                AnimationSet out = new AnimationSet(false);
                out.setDuration(duration);
                out.addAnimation(alpha);
                out.addAnimation(scale);
                out.addAnimation(translate);

                animationOut = out;
                break;

            /*
             * scale
             */
            default:
                // Scaling starts from zero, so the panel grows out of its centre point.
                scaleFromX = 0;
                scaleToX = 1;

                scaleFromY = 0;
                scaleToY = 1;

                pivotX = windowWidth / 2;
                pivotY = windowHeight / 2;

                animationIn = new ScaleAnimation(
                        scaleFromX, scaleToX,
                        scaleFromY, scaleToY,
                        pivotX, pivotY);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new DecelerateInterpolator());

                animationOut = new ScaleAnimation(
                        scaleToX, scaleFromX,
                        scaleToY, scaleFromY,
                        pivotX, pivotY);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateInterpolator());
                break;
        }

        // background
        if (animationType != 0) {
            // Tint fades always use DEFAULT_DURATION, whatever duration was passed in.
            backgroundAnimationIn = new AlphaAnimation(0, 1);
            backgroundAnimationIn.setDuration(DEFAULT_DURATION);
            backgroundAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());

            backgroundAnimationOut = new AlphaAnimation(1, 0);
            backgroundAnimationOut.setDuration(DEFAULT_DURATION);
            backgroundAnimationOut.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            backgroundAnimationIn = null;
            backgroundAnimationOut = null;
        }
    }

    public int animateIn(View background, View window) {
        // Plays the opening with no listener.
        return animateIn(background, window, null);
    }

    public int animateIn(View background, View window, Animation.AnimationListener listener) {
        // With no animation, the listener's callbacks run synchronously with a null animation, and
        // the returned length is 0.
        if (animationType == 0) {
            if (listener != null) {
                listener.onAnimationStart(null);
                listener.onAnimationEnd(null);
            }

            return 0;
        } else {
            // The listener goes only on the panel animation, so its end callback follows the
            // panel. Because the same Animation object is reused, this replaces any earlier
            // listener.
            animationIn.setAnimationListener(listener);

            background.startAnimation(backgroundAnimationIn);
            window.startAnimation(animationIn);

            return (int) animationIn.getDuration();
        }
    }

    public int animateOut(View background, View window) {
        // Plays the closing with no listener.
        return animateOut(background, window, null);
    }

    public int animateOut(View background, View window, Animation.AnimationListener listener) {
        // Same immediate-callback rule as animateIn, so close's cleanup still runs when nothing
        // animates.
        if (animationType == 0) {
            if (listener != null) {
                listener.onAnimationStart(null);
                listener.onAnimationEnd(null);
            }

            return 0;
        } else {
            animationOut.setAnimationListener(listener);

            background.startAnimation(backgroundAnimationOut);
            window.startAnimation(animationOut);

            // The tint fade-out starts together with the panel animation, but the listener tracks
            // only the panel animation.
            return (int) animationOut.getDuration();
        }
    }
}
