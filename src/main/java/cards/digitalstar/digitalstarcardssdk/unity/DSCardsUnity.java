/*
 * Exposes DSCards SDK operations as methods Unity can call, and reports their results back through
 * UnitySendMessage. Each method gets the shared SDK object from DSFactory.getDSCards(). Callbacks
 * turn responses into success or failure messages that carry either the numeric response type as
 * text or, for cluster data, JSON. One singleton holds the state: the init response, the
 * installed-check response, and an advertising ID. Init starts looking up the advertising ID, and
 * SetClientInfo reuses that result or looks the ID up again.
 */
package cards.digitalstar.digitalstarcardssdk.unity;

import android.text.TextUtils;
import android.util.Log;

import cards.digitalstar.digitalstarcardssdk.DSCards;
import cards.digitalstar.digitalstarcardssdk.DSFactory;
import cards.digitalstar.digitalstarcardssdk.DSResponses;
import cards.digitalstar.digitalstarcardssdk.tools.AdvertisingIdClient;

import com.unity3d.player.UnityPlayer;

/**
 * Bridge called from Unity; results go back through UnitySendMessage to the object named
 * BRILETOREvents.
 */
public class DSCardsUnity {
    /**
     * Created lazily by getDSCardsUnity; because that getter is static and synchronized,
     * concurrent first calls share one instance.
     */
    private static DSCardsUnity m_instance;
    /**
     * Set by the init callback and read by Init for its return value.
     */
    private DSResponses.InitResponse m_initResponse;
    /**
     * Set by the checkDSCardsInstalled callback; CheckInstalledDSCards compares it with Installed.
     */
    private DSResponses.CheckDSCardsInstalledResponse m_checkDSCardsInstalledResponse;
    // Written by Init's lookup thread and read by SetClientInfo's.
    private volatile AdvertisingIdClient.AdInfo m_adInfo;

    /**
     * Private, so getDSCardsUnity is the only way to get an instance.
     */
    private DSCardsUnity() {
    }

    public static synchronized DSCardsUnity getDSCardsUnity() {
        if (m_instance == null) {
            m_instance = new DSCardsUnity();
        }
        return m_instance;
    }

    /**
     * Starts the advertising ID lookup that SetClientInfo can reuse, then calls init on the shared
     * SDK object. Returns the numeric type of the response that the init callback stored in
     * m_initResponse. Both calls use UnityPlayer.currentActivity as their context.
     */
    public int Init(String serviceId, String serviceSecretKey) {
        AdvertisingIdClient.getAdvertisingIdInfoAsync(UnityPlayer.currentActivity, new AdvertisingIdClient.GetAdvertisingIdInfoCallback() {
            @Override
            public void onCompleted(AdvertisingIdClient.AdInfo response) {
                // Stored without checks; SetClientInfo decides whether the result is usable.
                m_adInfo = response;
            }
        });
        DSFactory.getDSCards().init(serviceId, serviceSecretKey, UnityPlayer.currentActivity, new DSCards.InitCallback() {
            @Override
            public void onCompleted(DSResponses.InitResponse response) {
            m_initResponse = response;
            }
        });
        return m_initResponse.getNumericType();
    }

    /**
     * The lookup and the SDK call run on a new thread, and the method returns at once. Every
     * outcome reaches Unity as OnSetClientInfoSuccess or OnSetClientInfoFailed, with the numeric
     * response type as text.
     */
    public void SetClientInfo(final int userSolvency) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Look the ID up again when Init's result is missing or its ID is empty. The
                // checks below use one copy, so Init's lookup cannot change it between them.
                AdvertisingIdClient.AdInfo adInfo = m_adInfo;
                if (adInfo == null || TextUtils.isEmpty(adInfo.getId())) {
                    try {
                        // The fresh result is written back to m_adInfo so later calls can reuse
                        // it. If the lookup throws, the failure is reported as InvalidAccountID
                        // and the thread stops here.
                        m_adInfo = adInfo = AdvertisingIdClient.getAdvertisingIdInfoEx(UnityPlayer.currentActivity);
                    } catch (Exception e) {
                        UnitySendMessage("BRILETOREvents", "OnSetClientInfoFailed", Integer.toString(DSResponses.SetClientInfoResponse.InvalidAccountID.getNumericType()));
                        return;
                    }
                }
                // Catches a lookup that returned null or an AdInfo whose ID is null. An empty but
                // non-null ID from the fresh lookup still passes this check.
                if (adInfo == null || adInfo.getId() == null) {
                    UnitySendMessage("BRILETOREvents", "OnSetClientInfoFailed", Integer.toString(DSResponses.SetClientInfoResponse.InvalidAccountID.getNumericType()));
                    return;
                }
                // The account is always sent as an advertising ID; userSolvency is mapped through
                // UserSolvencyType.fromValue.
                DSFactory.getDSCards().setClientInfo(adInfo.getId(), DSResponses.AccountType.AdvertisingID, DSResponses.UserSolvencyType.fromValue(userSolvency), new DSCards.SetClientInfoCallback() {
                @Override
                public void onCompleted(DSResponses.SetClientInfoResponse response) {
                    // Only FinishedSuccessfully counts as success; every other response goes to
                    // OnSetClientInfoFailed.
                    if (response == DSResponses.SetClientInfoResponse.FinishedSuccessfully) {
                    UnitySendMessage("BRILETOREvents", "OnSetClientInfoSuccess", Integer.toString(response.getNumericType()));
                    } else {
                    UnitySendMessage("BRILETOREvents", "OnSetClientInfoFailed", Integer.toString(response.getNumericType()));
                    }
                }
                });
            }
        }).start();
    }

    /**
     * On success Unity receives the response's JSON text, not a number, so the success and failure
     * messages carry different kinds of payload.
     */
    public void GetClusterData(String clusterId) {
        DSFactory.getDSCards().getClusterDataAsync(clusterId, new DSCards.GetClusterDataCallback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                    UnitySendMessage("BRILETOREvents", "OnGetClusterDataSuccess", response.getJson());
                } else {
                    UnitySendMessage("BRILETOREvents", "OnGetClusterDataFailed", Integer.toString(response.getNumericType()));
                }
            }
        });
    }

    /**
     * Reports results the same way as the one-argument overload, and passes isFirstStart through
     * to getClusterDataAsync.
     */
    public void GetClusterData(String clusterId, boolean isFirstStart) {
        DSFactory.getDSCards().getClusterDataAsync(clusterId, isFirstStart, new DSCards.GetClusterDataCallback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                    UnitySendMessage("BRILETOREvents", "OnGetClusterDataSuccess", response.getJson());
                } else {
                    UnitySendMessage("BRILETOREvents", "OnGetClusterDataFailed", Integer.toString(response.getNumericType()));
                }
            }
        });
    }

    /**
     * Sends nothing back to Unity, since no callback is given.
     */
    public void UserSeeDSOffers(String clusterID) {
        DSFactory.getDSCards().userSeeDSOffers(clusterID);
    }

    /**
     * Only failures are reported, as OnActivateOfferFailed; success sends no message.
     */
    @Deprecated
    public void ActivateOffer(String offerId) {

        DSFactory.getDSCards().activateOffer(offerId, new DSCards.ActivateOfferCallback() {
            @Override
            public void onCompleted(DSResponses.ActivateOfferResponse response) {
                if (response != DSResponses.ActivateOfferResponse.FinishedSuccessfully) {
                    UnitySendMessage("BRILETOREvents", "OnActivateOfferFailed", Integer.toString(response.getNumericType()));
                }
            }
        });
    }


    /**
     * As in ActivateOffer, only a response other than FinishedSuccessfully sends a message,
     * OnOpenOfferFailed.
     */
    public void OpenOffer(String offerId) {

        DSFactory.getDSCards().openOffer(offerId, new DSCards.OpenOfferCallback() {
            @Override
            public void onCompleted(DSResponses.OpenOfferResponse response) {
                if (response != DSResponses.OpenOfferResponse.FinishedSuccessfully) {
                    UnitySendMessage("BRILETOREvents", "OnOpenOfferFailed", Integer.toString(response.getNumericType()));
                }
            }
        });
    }

    /**
     * Only failures reach Unity, as OnOpenClusterFailed with the numeric type.
     */
    public void OpenCluster(String clusterId) {
        DSFactory.getDSCards().openCluster(clusterId, new DSCards.OpenClusterCallback() {
            @Override
            public void onCompleted(DSResponses.OpenClusterResponse response) {
                if (response != DSResponses.OpenClusterResponse.FinishedSuccessfully) {
                    UnitySendMessage("BRILETOREvents", "OnOpenClusterFailed", Integer.toString(response.getNumericType()));
                }
            }
        });
    }


    public void SetLocale(String language, String country) {
        DSFactory.getDSCards().setLocale(language, country);
    }

    /**
     * The int from Unity is mapped to a server type through ServerType.fromValue.
     */
    public void SetServer(int type){
        DSFactory.getDSCards().setServer(DSResponses.ServerType.fromValue(type));
    }

    /**
     * Returns true only when the stored response equals Installed. If no response has been stored
     * yet, the field is null and the result is false.
     */
    public boolean CheckInstalledDSCards() {

        DSFactory.getDSCards().checkDSCardsInstalled(new DSCards.CheckDSCardsInstalledCallback() {
            @Override
            public void onCompleted(DSResponses.CheckDSCardsInstalledResponse response) {
                m_checkDSCardsInstalledResponse = response;
            }
        });
        return m_checkDSCardsInstalledResponse == DSResponses.CheckDSCardsInstalledResponse.Installed;
    }

    public void OpenDSCards() {
        DSFactory.getDSCards().openDSCards();
    }

    public void InstallDSCards() {
        DSFactory.getDSCards().installDSCards();
    }

    /**
     * If UnityPlayer.UnitySendMessage throws, the exception is logged under the tag BRILETOR
     * instead of propagating to the SDK callback that called this method.
     */
    private void UnitySendMessage(String gameObject, String method, String param) {
        try {
            UnityPlayer.UnitySendMessage(gameObject, method, param);
        } catch (Exception ex) {
            Log.e("BRILETOR", "UnitySendMessage error: " + ex.toString());
        }
    }
}
