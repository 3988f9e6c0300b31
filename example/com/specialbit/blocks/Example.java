package com.specialbit.blocks;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import backend.adid.AdvertisingIdService;
import backend.cards.CardsBackend;
import cards.digitalstar.digitalstarcardssdk.unity.DSCardsUnity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the game's Java side under Robolectric with the stand-ins of stubs/ and does the
 * Unity host's part, one method per part of the program. Not a test (surefire's patterns skip its
 * name); run it with
 * {@code mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String CARDS_APP = "cards.digitalstar.digitalstarandroid";

    private CardsBackend cards;
    private UnityPlayerActivity activity;
    private int printed;

    @Test
    public void run() throws Exception {
        startStandIns();
        try {
            startHost();
            partnerCards();
        } finally {
            cards.stop();
        }
    }

    /** The device's advertising-ID service and the partner-cards backend. */
    private void startStandIns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingIdService.ACTION).setPackage(AdvertisingIdService.PACKAGE),
                new ComponentName(AdvertisingIdService.PACKAGE, "AdvertisingIdService"),
                new AdvertisingIdService("38400000-8cf0-11bd-b23e-10b96e40000d"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        cards = new CardsBackend("blocks", "blocks-secret", 3600, Paths.get("stubs/backend/cards/clusters.json")).start();
    }

    /** The Unity host's launcher activity, which makes itself the current activity. */
    private void startHost() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Unity calls the partner-cards bridge: first without the cards app, then with it. */
    private void partnerCards() throws Exception {
        final DSCardsUnity ds = DSCardsUnity.getDSCardsUnity();
        System.out.println("== Partner cards, cards app not installed");
        ask("Init(\"\", key)", () -> ds.Init("", "blocks-secret"));
        ask("Init(id, \"\")", () -> ds.Init("blocks", ""));
        ask("Init(id, key)", () -> ds.Init("blocks", "blocks-secret"));
        step("SetLocale(de, DE)", () -> ds.SetLocale("de", "DE"));
        step("SetServer(0)", () -> ds.SetServer(0));
        step("SetClientInfo(2)", () -> ds.SetClientInfo(2));
        step("GetClusterData(main)", () -> ds.GetClusterData("main"));
        step("GetClusterData(main, true)", () -> ds.GetClusterData("main", true));
        step("GetClusterData(nowhere)", () -> ds.GetClusterData("nowhere"));
        step("GetClusterData(\"\")", () -> ds.GetClusterData(""));
        step("UserSeeDSOffers(main)", () -> ds.UserSeeDSOffers("main"));
        ask("CheckInstalledDSCards()", () -> ds.CheckInstalledDSCards());
        step("OpenOffer(cinema-2for1)", () -> ds.OpenOffer("cinema-2for1"));
        step("ActivateOffer(coffee-10)", () -> ds.ActivateOffer("coffee-10"));
        step("OpenCluster(sports)", () -> ds.OpenCluster("sports"));
        step("OpenDSCards()", () -> ds.OpenDSCards());
        step("InstallDSCards()", () -> ds.InstallDSCards());

        System.out.println("== Partner cards, cards app installed");
        installCardsApp();
        ask("CheckInstalledDSCards()", () -> ds.CheckInstalledDSCards());
        step("OpenOffer(cinema-2for1)", () -> ds.OpenOffer("cinema-2for1"));
        step("ActivateOffer(coffee-10)", () -> ds.ActivateOffer("coffee-10"));
        step("OpenCluster(sports)", () -> ds.OpenCluster("sports"));
        step("OpenOffer(\"\")", () -> ds.OpenOffer(""));
        step("ActivateOffer(\"\")", () -> ds.ActivateOffer(""));
        step("OpenCluster(\"\")", () -> ds.OpenCluster(""));
        step("OpenDSCards()", () -> ds.OpenDSCards());
        step("InstallDSCards()", () -> ds.InstallDSCards());
        step("SetServer(1)", () -> ds.SetServer(1));
        step("GetClusterData(sports)", () -> ds.GetClusterData("sports"));
        System.out.println("Backend's recorded user solvency per client: " + cards.solvency());
    }

    private void installCardsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = CARDS_APP;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(CARDS_APP, CARDS_APP + ".MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private interface Call {
        Object run() throws Exception;
    }

    /** One call from Unity, then what reached Unity, the backend and the activity stack. */
    private void ask(String name, Call call) throws Exception {
        System.out.println("Unity -> " + name);
        Object result = call.run();
        if (result != null) {
            System.out.println("  returned " + result);
        }
        settle();
        for (CardsBackend.Request request : cards.requests().subList(printed, cards.requests().size())) {
            System.out.println("  backend <- " + request);
            printed++;
        }
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  started: " + intent.getAction() + " "
                    + (intent.getData() != null ? intent.getDataString() : intent.getComponent()));
        }
    }

    private interface Runner {
        void run() throws Exception;
    }

    private void step(String name, Runner call) throws Exception {
        ask(name, () -> {
            call.run();
            return null;
        });
    }

    /** Runs the main looper until the messages and requests stop for half a second. */
    private void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            int now;
            synchronized (UnityPlayer.messages) {
                now = UnityPlayer.messages.size() + cards.requests().size();
            }
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
