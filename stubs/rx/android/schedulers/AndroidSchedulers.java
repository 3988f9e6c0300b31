package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Stand-in for RxAndroid 1's schedulers (served only as an AAR): mainThread() runs work on the
 * main Looper, posted through a Handler.
 */
public final class AndroidSchedulers {

    private static final Scheduler MAIN_THREAD =
            Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private AndroidSchedulers() {
    }

    /**
     * Unlike RxAndroid's mainThread(), this stub offers no RxAndroidPlugins hook that can replace
     * the returned scheduler.
     */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
