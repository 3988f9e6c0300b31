/*
 * Declares the operations of the partner-cards SDK and one single-method callback type per
 * operation, each receiving its matching DSResponses type. Only init, setClientInfo, the
 * cluster-data calls, the offer and cluster openers and the install check report back; the locale,
 * server, callback-URL, install and open calls take no callback.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.Context;

/**
 * Public API of the partner-cards SDK; obtained through DSFactory.getDSCards(). Every result
 * reaches the caller through the given callback.
 */
public interface DSCards
{
    interface InitCallback
    {
        void onCompleted(DSResponses.InitResponse response);
    }

    interface SetClientInfoCallback
    {
        void onCompleted(DSResponses.SetClientInfoResponse response);
    }

    interface GetClusterDataCallback
    {
        void onCompleted(DSResponses.GetClusterDataResponse response);
    }

    interface ActivateOfferCallback
    {
        void onCompleted(DSResponses.ActivateOfferResponse response);
    }

    interface OpenOfferCallback
    {
        void onCompleted(DSResponses.OpenOfferResponse response);
    }

    interface OpenClusterCallback
    {
        void onCompleted(DSResponses.OpenClusterResponse response);
    }

    interface CheckDSCardsInstalledCallback
    {
        void onCompleted(DSResponses.CheckDSCardsInstalledResponse response);
    }

    /**
     * Takes the service id, its secret key and a Context, and reports through InitCallback.
     */
    void init(String serviceId, String serviceSecretKey, Context context, InitCallback callback);

    /**
     * The account type and the user's solvency are enum values from DSResponses.
     */
    void setClientInfo(String accountID, DSResponses.AccountType accountType,
                       DSResponses.UserSolvencyType userSolvency, SetClientInfoCallback callback);

    /**
     * Blocks until the cluster data arrives; one call at a time.
     */
    void getClusterData(String clusterID, GetClusterDataCallback callback);

    /**
     * Same as the single-argument form, plus a flag that tells whether this is the first start.
     */
    void getClusterData(String clusterID, boolean isFirstStart, GetClusterDataCallback callback);

    /**
     * Returns at once; the callback runs on a background thread.
     */
    void getClusterDataAsync(String clusterID, GetClusterDataCallback callback);

    /**
     * The asynchronous form with the same first-start flag.
     */
    void getClusterDataAsync(String clusterID, boolean isFirstStart, GetClusterDataCallback callback);

    /**
     * @deprecated use openOffer.
     */
    @Deprecated
    void activateOffer(String offerID, ActivateOfferCallback callback);

    void openOffer(String offerID, OpenOfferCallback callback);

    void openCluster(String clusterID, OpenClusterCallback callback);

    void checkDSCardsInstalled(CheckDSCardsInstalledCallback callback);

    void userSeeDSOffers(String clusterID);

    void setLocale(String language, String country);

    void setServer(DSResponses.ServerType serverType);

    /**
     * Sets the URL used as the callback of offer activation.
     */
    void setActivateOfferCallBackUrl(String callBackUrl);

    void installDSCards();

    void openDSCards();
}
