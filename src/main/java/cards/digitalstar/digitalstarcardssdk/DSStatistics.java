/*
 * Reports user and partner-app events to the server. Each static send method fixes an event name
 * and calls DSNetworkService.sendStatistics with the id in either the cluster slot or the offer
 * slot and an empty string in the other. The exception is sendPartnerAppStart, which calls
 * sendStatisticsEx with a service id. Each method wraps the caller's callback in a network
 * callback that logs the result name and error text, then forwards the same response object
 * unchanged.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.util.Log;

class DSStatistics {

    /**
     * These event names are passed as the first argument of the statistics calls. Two of them are
     * each shared by an offer-based sender and a cluster-based sender.
     */
    private static final String USER_SEE_DS_OFFERS = "USER_SEE_DS_OFFERS";
    private static final String USER_GOTO_DS = "USER_GOTO_DS";
    private static final String USER_GOTO_INSTALL_DS = "USER_GOTO_INSTALL_DS";
    private static final String PARTNER_APP_START = "PARTNER_APP_START";

    private static DSStatistics m_instance = null;

    private DSStatistics() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DSStatistics getInstance() {
        if (m_instance == null) {
            m_instance = new DSStatistics();
        }

        return m_instance;
    }

    public interface Callback {
        void onCompleted(DSResponses.GetClusterDataResponse response);
    }

    public static void sendUserSeeDSOffers(String clusterID, final Callback callback) {
        DSNetworkService.sendStatistics(USER_SEE_DS_OFFERS, clusterID, "", new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                // toString of an enum constant is its name.
                Log.d("BRILETOR", "sendUserSeeDSOffers: " + response.toString() + " " + response.getError());
                // The caller's callback is invoked unconditionally, so it must not be null, or
                // this throws when the response arrives.
                callback.onCompleted(response);
            }
        });
    }

    public static void sendUserGoToInstallDSWithOfferID(String offerID, final Callback callback) {
        // The empty cluster id makes this report offer-based; the cluster variant below places the
        // id the other way round.
        DSNetworkService.sendStatistics(USER_GOTO_INSTALL_DS, "", offerID, new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                Log.d("BRILETOR", "sendUserGoToInstallDSWithOfferID: " + response.toString() + " " + response.getError());
                callback.onCompleted(response);
            }
        });
    }

    public static void sendUserGoToInstallDSWithClusterID(String clusterID, final Callback callback) {
        DSNetworkService.sendStatistics(USER_GOTO_INSTALL_DS, clusterID, "", new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                Log.d("BRILETOR", "sendUserGoToInstallDSWithClusterID:" + response.toString() + " " + response.getError());
                callback.onCompleted(response);
            }
        });
    }

    public static void sendUserGoToDSWithOfferID(String offerID, final Callback callback) {
        DSNetworkService.sendStatistics(USER_GOTO_DS, "", offerID, new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                Log.d("BRILETOR", "sendUserGoToDSWithOfferID: " + response.toString() + " " + response.getError());
                callback.onCompleted(response);
            }
        });
    }

    public static void sendUserGoToDSWithClusterID(String clusterID, final Callback callback) {
        DSNetworkService.sendStatistics(USER_GOTO_DS, clusterID, "", new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                Log.d("BRILETOR", "sendUserGoToDSWithClusterID: " + response.toString() + " " + response.getError());
                callback.onCompleted(response);
            }
        });
    }

    public static void sendPartnerAppStart(String serviceID, final Callback callback) {
        // Takes only the service id, with no cluster or offer slot, unlike the other senders.
        DSNetworkService.sendStatisticsEx(PARTNER_APP_START, serviceID, new DSNetworkService.Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                Log.d("BRILETOR", "sendPartnerAppStart: " + response.toString() + " " + response.getError());
                callback.onCompleted(response);
            }
        });
    }
}
