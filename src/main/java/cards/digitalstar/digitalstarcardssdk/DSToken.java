/*
 * Keeps the process-wide session state in one lazily created singleton behind static accessors:
 * service credentials, cluster and device ids, account and solvency info, and the access token
 * with its expiry time. checkToken and checkTokenAsync report success at once while the token is
 * non-empty and unexpired and no account info has changed. Otherwise they require a service id and
 * secret key, clear the change flag, fetch a token through DSNetworkService and, on success, send
 * client info before calling back. The ifNeedToUpdate setters raise the change flag only when a
 * value really differs. setServiceID and setServiceSecretKey must therefore come before any fetch,
 * or InvalidInit is reported.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

class DSToken {

    // json
    private static final String JSON_ClientID = "clientId";
    private static final String JSON_TTL = "ttl";
    private static final String JSON_TOKEN = "token";

    private static DSToken m_instance = null;

    /**
     * Absolute expiry in wall-clock milliseconds, set by setTTL from the ttl of the last parsed
     * reply.
     */
    private long m_deadline_ms;
    private String m_clientID;
    private String m_serviceID;
    private String m_clusterID;
    private String m_deviceID;
    private String m_serviceSecretKey;
    private String m_token;
    private String m_accountID;
    /**
     * Volatile so that a change raised by a setter on one thread is seen by the next token check
     * on another.
     */
    private volatile boolean m_isChangedUserInfo = false;
    /**
     * These defaults are the initial values, so passing NoPay or AdvertisingID to the update
     * setters before anything else raises no change.
     */
    private DSResponses.UserSolvencyType m_userSolvency = DSResponses.UserSolvencyType.NoPay;
    private DSResponses.AccountType m_accountType = DSResponses.AccountType.AdvertisingID;


    private DSToken() {
    }

    public static synchronized DSToken getInstance() {
        if (m_instance == null) {
            m_instance = new DSToken();
        }

        return m_instance;
    }

    /**
     * Returns true only when all three keys parse; a malformed body or a missing or mistyped key
     * is caught and gives false. Fields assigned before the failing key keep their new values, so
     * a reply lacking clientId still replaces the token and the deadline. Example:
     * {"token":"t","ttl":3600,"clientId":"c"} stores t, c and a deadline one hour from now.
     */
    public static boolean initToken(String json) {
        boolean result = false;
        try {
            JSONObject reply = new JSONObject(json);

            getInstance().m_token = reply.getString(JSON_TOKEN);
            setTTL(reply.getInt(JSON_TTL));
            getInstance().m_clientID = reply.getString(JSON_ClientID);

            result = true;
        } catch (Throwable t) {
            // the response body may carry the token, so it is not logged
            android.util.Log.e("BRILETOR", "Could not parse malformed JSON. Error: " + t.getLocalizedMessage());
        }

        return result;
    }

    public interface Callback {
        void onCompleted(DSResponses.GetClusterDataResponse response);
    }

    // try to get token
    public static void checkToken(final Callback callback) {
        // Both conditions must hold, so a changed account, account type or solvency forces a fetch
        // even while the token is unexpired.
        if (isValidToken() && !isChangedUserInfo()) {
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
        } else {
            final DSResponses.GetClusterDataResponse check_result = checkInit();
            if (check_result == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                // Cleared before the fetch reads the user info, whatever the response is, so a
                // failed fetch does not force another one while the old token is still alive,
                // and a change made during the fetch forces the next one.
                DSToken.getInstance().m_isChangedUserInfo = false;
                DSNetworkService.getToken(new DSNetworkService.Callback() {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {
                        // Client info is sent first, but its result is only logged. The caller's
                        // callback does not wait for it and sees only the token result.
                        sendClientInfo(response);
                        callback.onCompleted(response);
                    }
                });
            } else {
                // A failed init check reports InvalidInit without touching the change flag, so the
                // next call checks again.
                callback.onCompleted(check_result);
            }
        }
    }

    // try to get token
    public static void checkTokenAsync(final Callback callback) {
        if (isValidToken() && !isChangedUserInfo()) {
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
        } else {
            android.util.Log.d("BRILETOR", "IsValid token:" + String.valueOf(isValidToken()));
            android.util.Log.d("BRILETOR", "isChangeUserInfo:" + isChangedUserInfo());
            final DSResponses.GetClusterDataResponse check_result = checkInit();
            if (check_result == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                DSToken.getInstance().m_isChangedUserInfo = false;
                DSNetworkService.getTokenAsync(new DSNetworkService.Callback() {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response) {
                        sendClientInfo(response);
                        callback.onCompleted(response);
                        android.util.Log.d("BRILETOR", "Token updated");
                    }
                });
            } else {
                callback.onCompleted(check_result);
                android.util.Log.d("BRILETOR", check_result.name());
            }
        }
    }

    /**
     * A new token opens a new client session at the server, which then gets the user solvency:
     * getToken does not carry it, although a change of it forces a new token.
     */
    private static void sendClientInfo(DSResponses.GetClusterDataResponse tokenResponse) {
        // Nothing is sent when the token request failed.
        if (tokenResponse == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
            DSNetworkService.sendClientInfo(new DSNetworkService.Callback() {
                @Override
                public void onCompleted(DSResponses.GetClusterDataResponse response) {
                    android.util.Log.d("BRILETOR", "sendClientInfo: " + response.toString() + " " + response.getError());
                }
            });
        }
    }

    // valid (is set and not expired)
    public static boolean isValidToken() {
        boolean result;
        // A null or empty token counts as invalid before its deadline is even read.
        if (TextUtils.isEmpty(getInstance().m_token)) {
            result = false;
        } else if (!isAliveToken()) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    // setters and checks
    public static boolean isValidServiceID(String serviceID) {
        // TextUtils.isEmpty tests only for null and zero length, so a string of spaces passes
        // these checks.
        return !TextUtils.isEmpty(serviceID);
    }

    public static boolean isValidServiceSecretKey(String serviceSecretKey) {
        return !TextUtils.isEmpty(serviceSecretKey);
    }

    public static boolean isValidAccountID(String accountID) {
        return !TextUtils.isEmpty(accountID);
    }

    public static boolean isValidAccountType(DSResponses.AccountType accountType) {
        return accountType != null;
    }

    public static boolean isValidClusterID(String clusterID) {
        return !TextUtils.isEmpty(clusterID);
    }

    public static boolean isValidOfferID(String offerID) {
        return !TextUtils.isEmpty(offerID);
    }

    public static boolean isValidUserSolvencyInfo(DSResponses.UserSolvencyType userSolvency) {
        return userSolvency != null;
    }

    public static void setServiceID(String service_id) {
        getInstance().m_serviceID = service_id;
    }

    public static void setServiceSecretKey(String service_secret_key) {
        getInstance().m_serviceSecretKey = service_secret_key;
    }

    public static void setClusterID(String cluster_id) {
        getInstance().m_clusterID = cluster_id;
    }

    public static void setDeviceID(String deviceID) {
        getInstance().m_deviceID = deviceID;
    }

    /**
     * TextUtils.equals accepts nulls, so the first non-null id differs from the initial null and
     * raises the flag, while repeating the same id raises nothing. A null is stored like any other
     * value.
     */
    public static void ifNeedToUpdateAccountID(String accountID) {
        if (!TextUtils.equals(accountID, getInstance().m_accountID)) {
            getInstance().m_isChangedUserInfo = true;
            getInstance().m_accountID = accountID;
        }
    }

    public static void ifNeedToUpdateAccountType(DSResponses.AccountType accountType) {
        // Enum constants are compared by identity. There is no null check here, so a null replaces
        // the stored type and raises the flag.
        if (accountType != getInstance().m_accountType) {
            getInstance().m_isChangedUserInfo = true;
            getInstance().m_accountType = accountType;
        }
    }

    public static void ifNeedToUpdateUserSolvencyInfo(DSResponses.UserSolvencyType userSolvency) {
        if (userSolvency != getInstance().m_userSolvency) {
            getInstance().m_isChangedUserInfo = true;
            getInstance().m_userSolvency = userSolvency;
        }
    }

    // getters
    public static DSResponses.AccountType getAccountType() {
        return getInstance().m_accountType;
    }

    public static DSResponses.UserSolvencyType getUserSolvency() {
        return getInstance().m_userSolvency;
    }

    public static String getAccountID() {
        return getInstance().m_accountID;
    }

    public static String getClientID() {
        return getInstance().m_clientID;
    }

    public static String getClusterID() {
        return getInstance().m_clusterID;
    }

    public static String getServiceID() {
        return getInstance().m_serviceID;
    }

    public static String getDeviceID() {
        return getInstance().m_deviceID;
    }

    public static String getServiceSecretKey() {
        return getInstance().m_serviceSecretKey;
    }

    public static String getToken() {
        return getInstance().m_token;
    }

    // helpers
    private static DSResponses.GetClusterDataResponse checkInit() {
        DSResponses.GetClusterDataResponse result = DSResponses.GetClusterDataResponse.FinishedSuccessfully;
        if (!isValidServiceID(getInstance().m_serviceID) || !isValidServiceSecretKey(getInstance().m_serviceSecretKey)) {
            result = DSResponses.GetClusterDataResponse.InvalidInit;
        }

        return result;
    }

    // ttl
    private static void setTTL(final int secs) {
        // Example: with a ttl of 3600 read at time t ms, the deadline becomes t + 3,600,000. A ttl
        // of zero or less puts the deadline at or before now, so the token is dead at once.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, secs);
        getInstance().m_deadline_ms = cal.getTimeInMillis();
    }

    private static boolean isAliveToken() {
        // Reads the device clock, so changing the clock moves the effective expiry.
        long cur_time_ms = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict, so the token is dead at the deadline millisecond itself.
        // m_deadline_ms starts at 0, so before any initToken the token counts as expired.
        return getInstance().m_deadline_ms > cur_time_ms;
    }

    private static boolean isChangedUserInfo() {
        return getInstance().m_isChangedUserInfo;
    }
}
