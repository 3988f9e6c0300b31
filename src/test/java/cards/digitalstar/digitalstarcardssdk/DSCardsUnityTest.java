/*
 * Checks the Unity-facing DSCardsUnity singleton, and the DSCards Java API, end to end against the
 * backend from StandInsBase. Each test calls the SDK and then asserts on three outputs: the
 * strings sent back to Unity (messages()), the requests and events the backend recorded, and the
 * intents started from the activity (nextStarted()). Most answers arrive asynchronously, so tests
 * wait with awaitMessage, awaitEvent or await before asserting. An answer read straight away shows
 * that the call answers synchronously.
 */
package cards.digitalstar.digitalstarcardssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import cards.digitalstar.digitalstarcardssdk.unity.DSCardsUnity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The jobs of the partner-cards SDK as Unity calls them, and as Java callers do. */
public class DSCardsUnityTest extends StandInsBase {
    private static final String CARDS_APP = DSConstants.DS_CARDS_PACKAGE_NAME;
    /**
     * A started intent is compared as its action, a space, then its data or target package.
     */
    private static final String MARKET = "android.intent.action.VIEW market://details?id=" + CARDS_APP;

    private DSCardsUnity ds() {
        return DSCardsUnity.getDSCardsUnity();
    }

    /**
     * Registers the package with a launcher activity, so a MAIN/LAUNCHER lookup resolves to it;
     * CheckInstalledDSCards and the deep-link paths then treat the cards app as present.
     */
    private void installCardsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = CARDS_APP;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(CARDS_APP, CARDS_APP + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void initAnswersItsCode() {
        // 0 means success, 1 an empty service id and 2 an empty key.
        assertEquals(1, ds().Init("", KEY));
        assertEquals(2, ds().Init(SERVICE, ""));
        assertEquals(0, ds().Init(SERVICE, KEY));
    }

    @Test
    public void setClientInfoSendsPartnerAppStartWithAdvertisingIdAndDevice() throws Exception {
        ds().Init(SERVICE, KEY);
        // The argument is the solvency value; 2 is RegularlyPay, as DSRulesTest shows.
        ds().SetClientInfo(2);
        assertEquals("BRILETOREvents.OnSetClientInfoSuccess(0)", awaitMessage("BRILETOREvents.OnSetClientInfo"));
        Map<String, String> event = awaitEvent("PARTNER_APP_START");
        assertEquals(AD_ID, event.get("advId"));
        assertEquals(DEVICE_ID, event.get("fpr"));
        assertEquals(SERVICE, event.get("serviceId"));
    }

    @Test
    public void getClusterDataFetchesOneTokenAndAnswersTheCluster() throws Exception {
        ds().Init(SERVICE, KEY);
        ds().SetClientInfo(1);
        awaitMessage("BRILETOREvents.OnSetClientInfoSuccess");
        ds().GetClusterData("main");
        String first = awaitMessage("BRILETOREvents.OnGetClusterDataSuccess(");
        ds().GetClusterData("main", true);
        // Three messages: the client-info answer, then one answer per cluster call, and the second
        // answer must equal the first.
        await("second answer", () -> messages().size() == 3);
        assertTrue(first.contains("\"clusterId\":\"main\""));
        assertEquals(first, messages().get(2));
        // One token serves both calls, and the second call adds /firstStart/1 to the path. The
        // solvency 1 sent with client info is stored for client "1".
        assertEquals(1, requests("getToken").size());
        List<String> paths = new ArrayList<>();
        requests("getClusterData").forEach(r -> paths.add(r.path));
        assertEquals("[/partnerapi/getClusterData/clusterId/main, /partnerapi/getClusterData/clusterId/main/firstStart/1]", paths.toString());
        assertEquals(Integer.valueOf(1), backend.solvency().get("1"));
    }

    @Test
    public void getClusterDataFailuresReachUnityWithTheirCode() throws Exception {
        ds().Init(SERVICE, KEY);
        ds().SetClientInfo(0);
        awaitMessage("BRILETOREvents.OnSetClientInfoSuccess");
        ds().GetClusterData("nowhere");
        assertEquals("BRILETOREvents.OnGetClusterDataFailed(5)", awaitMessage("BRILETOREvents.OnGetClusterData"));
        // The server refuses an unknown cluster with 5. An empty id fails with 1 and is read
        // without waiting, so it is answered before any request is made.
        ds().GetClusterData("");
        assertEquals("BRILETOREvents.OnGetClusterDataFailed(1)", messages().get(2));
    }

    @Test
    public void getClusterDataWithAWrongKeyReachesUnityAsFailed() throws Exception {
        // SetClientInfo still succeeds with a wrong key; the failure shows only on the cluster
        // call, with the same code 5 as a server refusal.
        ds().Init(SERVICE, "wrong-key");
        ds().SetClientInfo(0);
        awaitMessage("BRILETOREvents.OnSetClientInfoSuccess");
        ds().GetClusterData("main");
        assertEquals("BRILETOREvents.OnGetClusterDataFailed(5)", awaitMessage("BRILETOREvents.OnGetClusterData"));
    }

    @Test
    public void syncGetClusterDataWorksAfterFailedCalls() {
        DSCards cards = DSFactory.getDSCards();
        cards.init(SERVICE, "wrong-key", activity, r -> { });
        cards.setClientInfo(AD_ID, DSResponses.AccountType.AdvertisingID, DSResponses.UserSolvencyType.NoPay, r -> { });
        List<String> answers = new ArrayList<>();
        DSCards.GetClusterDataCallback record = r -> answers.add(r.name());
        // Nothing is awaited: every answer is already recorded when the assertion runs. The empty
        // id fails first, and the call made inside that callback fails with InvalidInit under the
        // wrong key. After a fresh init with the right key, the same object succeeds and its JSON
        // contains "Partner offers".
        cards.getClusterData("", r -> { record.onCompleted(r); cards.getClusterData("main", record); });
        cards.init(SERVICE, KEY, activity, r -> { });
        cards.getClusterData("main", true, r -> answers.add(r.name() + " " + r.getJson().contains("Partner offers")));
        assertEquals("[InvalidClusterID, InvalidInit, FinishedSuccessfully true]", answers.toString());
    }

    @Test
    public void userSeeDSOffersRecordsTheEvent() throws Exception {
        ds().Init(SERVICE, KEY);
        ds().UserSeeDSOffers("main");
        assertEquals("main", awaitEvent("USER_SEE_DS_OFFERS").get("clusterId"));
    }

    @Test
    public void offersWithoutCardsAppOpenTheStore() throws Exception {
        ds().Init(SERVICE, KEY);
        ds().OpenOffer("cinema");
        ds().ActivateOffer("coffee");
        ds().OpenCluster("sports");
        // Each call sends USER_GOTO_INSTALL_DS with only its own offer or cluster id and opens the
        // store. containsAll is used because the events may arrive in any order, and Unity gets no
        // message.
        await("three events", () -> backend.events().size() == 3);
        List<String> sent = new ArrayList<>();
        backend.events().forEach(e -> sent.add(e.get("event") + " " + e.get("offerId") + " " + e.get("clusterId")));
        assertTrue(sent.containsAll(List.of("USER_GOTO_INSTALL_DS cinema null",
                "USER_GOTO_INSTALL_DS coffee null", "USER_GOTO_INSTALL_DS null sports")));
        for (int i = 0; i < 3; i++) {
            assertEquals(MARKET, nextStarted());
        }
        assertTrue(messages().isEmpty());
    }

    @Test
    public void offersWithCardsAppOpenTheDeepLink() throws Exception {
        installCardsApp();
        ds().Init(SERVICE, KEY);
        ds().SetClientInfo(0);
        awaitMessage("BRILETOREvents.OnSetClientInfoSuccess");
        ds().GetClusterData("main");
        awaitMessage("BRILETOREvents.OnGetClusterDataSuccess");
        ds().OpenOffer("cinema");
        // With the app present, the calls open deep links carrying clientAppID=1 instead of the
        // store.
        assertEquals("android.intent.action.VIEW briletor://activateOffer?offerID=cinema&clientAppID=1", nextStarted());
        assertEquals("cinema", awaitEvent("USER_GOTO_DS").get("offerId"));
        ds().ActivateOffer("coffee");
        assertEquals("android.intent.action.VIEW briletor://activateOffer?offerID=coffee&clientAppID=1", nextStarted());
        ds().OpenCluster("sports");
        assertEquals("android.intent.action.VIEW briletor://openCluster?clusterID=sports&clientAppID=1", nextStarted());
        // Four events: PARTNER_APP_START from client info, plus one for each offer or cluster
        // call.
        await("four events", () -> backend.events().size() == 4);
    }

    @Test
    public void emptyOfferOrClusterSendsFailed() {
        ds().Init(SERVICE, KEY);
        ds().OpenOffer("");
        ds().ActivateOffer("");
        ds().OpenCluster("");
        // Each empty id fails at once and starts nothing; for OpenCluster, 2 is InvalidClusterID,
        // as DSRulesTest shows.
        assertEquals("[BRILETOREvents.OnOpenOfferFailed(0), BRILETOREvents.OnActivateOfferFailed(1), "
                + "BRILETOREvents.OnOpenClusterFailed(2)]", messages().toString());
        assertNull(nextStarted());
    }

    @Test
    public void checkOpenAndInstallFollowTheCardsApp() throws Exception {
        ds().Init(SERVICE, KEY);
        assertFalse(ds().CheckInstalledDSCards());
        ds().OpenDSCards();
        assertEquals(MARKET, nextStarted());
        installCardsApp();
        assertTrue(ds().CheckInstalledDSCards());
        ds().OpenDSCards();
        // Once the app is installed, OpenDSCards launches it, while InstallDSCards opens the store
        // either way; each of the three calls sends one event.
        assertEquals("android.intent.action.MAIN " + CARDS_APP, nextStarted());
        ds().InstallDSCards();
        assertEquals(MARKET, nextStarted());
        await("three events", () -> backend.events().size() == 3);
    }

    @Test
    public void installWithAnApplicationContextOpensTheStore() {
        // The manifest's target; Robolectric reads 24 here, where the platform skips its new-task check.
        activity.getApplicationInfo().targetSdkVersion = 34;
        DSFactory.getDSCards().init(SERVICE, KEY, activity.getApplicationContext(), r -> { });
        // With the raised target the new-task check applies, and starting the store from an
        // application context must still pass it.
        DSFactory.getDSCards().installDSCards();
        assertEquals(MARKET, nextStarted());
    }

    @Test
    public void setLocaleAndSetServerShapeTheNextRequests() throws Exception {
        ds().Init(SERVICE, KEY);
        ds().SetLocale("de", "AT");
        ds().SetServer(1);
        ds().SetClientInfo(0);
        awaitMessage("BRILETOREvents.OnSetClientInfoSuccess");
        ds().GetClusterData("main");
        awaitMessage("BRILETOREvents.OnGetClusterDataSuccess");
        await("all requests", () -> backend.requests().size() == 4);
        for (backend.cards.CardsBackend.Request r : backend.requests()) {
            // Server 1 is Development according to DSRulesTest and is recorded as stage. SetLocale
            // takes language then country, so every request carries Country AT and Locale de. The
            // path labels any request that fails the check.
            assertEquals(r.path, "stage AT de", r.server + " " + r.headers.get("Country") + " " + r.headers.get("Locale"));
        }
    }
}
