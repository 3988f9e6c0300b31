/*
 * Pins down the rules the partner-cards jobs rely on: enum lookup by value, query building, when a
 * token is fetched again, and which response bodies count as success. Tests call DSCards and its
 * helpers directly and read most answers straight after each call, so those answers arrive
 * synchronously. Where an answer comes later, as with sendStatistics, the test awaits it.
 */
package cards.digitalstar.digitalstarcardssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules the partner-cards jobs rest on. */
public class DSRulesTest extends StandInsBase {

    @Test
    public void enumsAreLookedUpByTheirValues() {
        // fromValue returns null for an unknown value instead of throwing, and AccountType can be
        // found by its string "advId" or its number 3.
        assertSame(DSResponses.UserSolvencyType.RegularlyPay, DSResponses.UserSolvencyType.fromValue(2));
        assertNull(DSResponses.UserSolvencyType.fromValue(3));
        assertSame(DSResponses.AccountType.AdvertisingID, DSResponses.AccountType.fromValue("advId"));
        assertSame(DSResponses.AccountType.AdvertisingID, DSResponses.AccountType.fromValue(3));
        assertNull(DSResponses.AccountType.fromValue("idfa"));
        assertSame(DSResponses.ServerType.Development, DSResponses.ServerType.fromValue(1));
        assertSame(DSResponses.OpenOfferResponse.FinishedSuccessfully, DSResponses.OpenOfferResponse.fromValue(9));
        assertSame(DSResponses.OpenClusterResponse.InvalidClusterID, DSResponses.OpenClusterResponse.fromValue(2));
        assertNull(DSResponses.OpenClusterResponse.fromValue(1));
    }

    @Test
    public void queriesLeaveEmptyValuesOut() {
        // Empty and null values are dropped together with their keys, and a space is encoded as
        // %20, not +.
        assertEquals("event=E&serviceId=s", DSConstants.DS_CARDS_STAT_EVENT_QUERY("E", "", null, "s"));
        assertEquals("event=E&clusterId=c%20d", DSConstants.DS_CARDS_STAT_EVENT_QUERY("E", "c d", "", null));
        assertEquals("event=E", DSConstants.DS_CARDS_STAT_EVENT_QUERY_EX("E", ""));
        String token = "key=k&serviceId=s&accountId=a&accountType=advId";
        assertEquals(token, DSConstants.DS_CARDS_GET_TOKEN_QUERY("k", "s", "a", DSResponses.AccountType.AdvertisingID));
        // The callback URL stays set, so from here on every token query ends with it, fully
        // percent-encoded.
        DSFactory.getDSCards().setActivateOfferCallBackUrl("https://game.example/back");
        assertEquals(token + "&callbackUrl=https%3A%2F%2Fgame.example%2Fback",
                DSConstants.DS_CARDS_GET_TOKEN_QUERY("k", "s", "a", DSResponses.AccountType.AdvertisingID));
    }

    /**
     * Sets client info, asks for cluster data, and returns the answers collected by the time the
     * call returns.
     */
    private List<String> clusterData(DSResponses.UserSolvencyType solvency) {
        List<String> answers = new ArrayList<>();
        DSCards cards = DSFactory.getDSCards();
        cards.setClientInfo(AD_ID, DSResponses.AccountType.AdvertisingID, solvency, r -> { });
        cards.getClusterData("main", r -> answers.add(r.name()));
        return answers;
    }

    @Test
    public void expiredTokenIsFetchedAgain() throws Exception {
        DSFactory.getDSCards().init(SERVICE, KEY, activity, r -> { });
        clusterData(DSResponses.UserSolvencyType.NoPay);
        clusterData(DSResponses.UserSolvencyType.NoPay);
        // The second call reuses the token, so only one getToken request is made.
        assertEquals(1, requests("getToken").size());
        // The token's deadline passes: the same token again, now with a ttl of 0.
        DSToken.initToken("{\"token\":\"" + DSToken.getToken() + "\",\"ttl\":0,\"clientId\":\"" + DSToken.getClientID() + "\"}");
        assertEquals("[FinishedSuccessfully]", clusterData(DSResponses.UserSolvencyType.NoPay).toString());
        assertEquals(2, requests("getToken").size());
    }

    @Test
    public void changedUserInfoFetchesTokenAgainAndSendsIt() throws Exception {
        DSFactory.getDSCards().init(SERVICE, KEY, activity, r -> { });
        clusterData(DSResponses.UserSolvencyType.NoPay);
        await("solvency 0", () -> Integer.valueOf(0).equals(backend.solvency().get("1")));
        // Changing solvency from NoPay (0) to SeldomPay (1) changes the user info. That triggers a
        // new token and a second setClientInfo, and the backend's stored value for client "1"
        // moves from 0 to 1.
        clusterData(DSResponses.UserSolvencyType.SeldomPay);
        assertEquals(2, requests("getToken").size());
        await("solvency 1", () -> Integer.valueOf(1).equals(backend.solvency().get("1")));
        assertEquals(2, requests("setClientInfo").size());
    }

    @Test
    public void aRefusedClusterCallCarriesNoEarlierError() {
        DSCards cards = DSFactory.getDSCards();
        cards.init(SERVICE, KEY, activity, r -> { });
        cards.setClientInfo(AD_ID, DSResponses.AccountType.AdvertisingID, DSResponses.UserSolvencyType.NoPay, r -> { });
        List<String> answers = new ArrayList<>();
        DSCards.GetClusterDataCallback record = r -> answers.add(r.name() + " " + r.getError().trim());
        cards.getClusterData("nowhere", record);
        DSConstants.requestProcessed = true; // as while another call is in flight
        // The second call is refused, and its error text is empty rather than the first call's
        // message.
        cards.getClusterData("main", record);
        assertEquals("[ServerResponseError {\"error\":\"unknown clusterId nowhere\"}, ServerResponseError ]", answers.toString());
    }

    @Test
    public void successFormsOfAResponse() throws Exception {
        // The method is private, so the test reaches it through reflection. Only a success of 1 or
        // true counts; 0, false, the string "1" or a missing field gives ServerResponseError, and
        // for false the error is the whole body.
        Method process = DSNetworkService.class.getDeclaredMethod("processSuccessResponse", String.class);
        process.setAccessible(true);
        DSResponses.GetClusterDataResponse ok = DSResponses.GetClusterDataResponse.FinishedSuccessfully;
        DSResponses.GetClusterDataResponse error = DSResponses.GetClusterDataResponse.ServerResponseError;
        assertSame(ok, process.invoke(null, "{\"success\":1}"));
        assertSame(ok, process.invoke(null, "{\"success\":true}"));
        assertSame(error, process.invoke(null, "{\"success\":0}"));
        assertEquals("{\"success\":false}", ((DSResponses.GetClusterDataResponse) process.invoke(null, "{\"success\":false}")).getError());
        assertSame(error, process.invoke(null, "{\"success\":\"1\"}"));
        assertSame(error, process.invoke(null, "{}"));
        DSFactory.getDSCards().init(SERVICE, KEY, activity, r -> { });
        List<DSResponses.GetClusterDataResponse> answers = new ArrayList<>();
        // The server refuses an unknown event, and this answer arrives later, so the test waits
        // before checking that it carries the server's error.
        DSNetworkService.sendStatistics("NO_SUCH_EVENT", "", "", answers::add);
        await("answer", () -> !answers.isEmpty());
        assertSame(error, answers.get(0));
        assertTrue(answers.get(0).getError().contains("unknown event"));
    }
}
