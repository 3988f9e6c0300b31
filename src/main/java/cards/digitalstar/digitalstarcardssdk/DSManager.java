/*
 * Implements the DSCards API as a lazily created singleton that validates arguments, keeps state
 * in DSToken and hands work to DSNetworkService, DSStatistics and DSLauncher. init must come
 * first: it gives the Context to the launcher and network service and stores the service ID,
 * device ID and secret key, and setClientInfo refuses to proceed without that service ID.
 * Validation failures reach the callback at once, while cluster data arrives only after a token
 * check and a network fetch. Statistics results are ignored, except in userSeeDSOffers, where
 * completion records the cluster ID later used by installDSCards and openDSCards.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

class DSManager implements DSCards
{
    private static DSManager m_instance = null;

    /**
     * Creates each helper singleton up front; their Context is only set later by init.
     */
    private DSManager()
    {
        DSToken.getInstance();

        DSNetworkService.getInstance();

        DSStatistics.getInstance();

        DSLauncher.getInstance();
    }

    public static synchronized  DSCards getDSCards()
    {
        if (m_instance == null)
        {
            m_instance = new DSManager();
        }
        return m_instance;
    }

    /**
     * Checks run in the order context, service ID, secret key, and the first failure decides the
     * response, so a null context yields InvalidContext even with a bad service ID. The Context is
     * handed over as soon as it is non-null, but IDs and key are stored only when both ID and key
     * are valid.
     */
    @Override
    public void init(String service_id, String service_secret_key, Context context,
                     InitCallback callback)
    {
        DSResponses.InitResponse response = DSResponses.InitResponse.FinishedSuccessfully;

        if(context != null)
        {
            DSLauncher.init(context);
            DSNetworkService.init(context);

            if(DSToken.isValidServiceID(service_id))
            {
                if(DSToken.isValidServiceSecretKey(service_secret_key))
                {
                    DSToken.setServiceID(service_id);
                    DSToken.setDeviceID(DSUtils.generateDeviceID(context));
                    DSToken.setServiceSecretKey(service_secret_key);
                }
                else
                {
                    response = DSResponses.InitResponse.InvalidServiceSecretKey;
                }
            }
            else
            {
                response = DSResponses.InitResponse.InvalidServiceID;
            }
        }
        else
        {
            response = DSResponses.InitResponse.InvalidContext;
        }

        callback.onCompleted(response);
    }

    /**
     * init counts as done when DSToken holds a valid service ID. The account data is stored only
     * after all three values validate, and FinishedSuccessfully is reported without waiting for
     * the partner-app-start statistic to finish.
     */
    @Override
    public void setClientInfo(String accountID, DSResponses.AccountType accountType,
                              DSResponses.UserSolvencyType userSolvency, SetClientInfoCallback callback)
    {
        DSResponses.SetClientInfoResponse response = DSResponses.SetClientInfoResponse.FinishedSuccessfully;

        if(DSToken.isValidServiceID(DSToken.getServiceID()))
        {
            if(DSNetworkService.isOnline())
            {
                if(DSToken.isValidAccountID(accountID))
                {
                    if(DSToken.isValidAccountType(accountType))
                    {
                        if(DSToken.isValidUserSolvencyInfo(userSolvency))
                        {
                            DSToken.ifNeedToUpdateAccountID(accountID);
                            DSToken.ifNeedToUpdateAccountType(accountType);
                            DSToken.ifNeedToUpdateUserSolvencyInfo(userSolvency);

                            DSStatistics.sendPartnerAppStart(DSToken.getServiceID(), new DSStatistics.Callback()
                            {
                                @Override
                                public void onCompleted(DSResponses.GetClusterDataResponse response)
                                {

                                }
                            });
                        }
                        else
                        {
                            response = DSResponses.SetClientInfoResponse.InvalidUserSolvency;
                        }
                    }
                    else
                    {
                        response = DSResponses.SetClientInfoResponse.InvalidAccountType;
                    }
                }
                else
                {
                    response = DSResponses.SetClientInfoResponse.InvalidAccountID;
                }
            }
            else
            {
                response = DSResponses.SetClientInfoResponse.InternetConnectionError;
            }
        }
        else
        {
            response = DSResponses.SetClientInfoResponse.InvalidInit;
        }

        callback.onCompleted(response);
    }

    /**
     * Defaults isFirstStart to false.
     */
    @Override
    public void getClusterData(String clusterID, GetClusterDataCallback callBack)
    {
        getClusterData(clusterID, false, callBack);
    }
    @Override
    public void getClusterData(String clusterID, boolean isFirstStart, GetClusterDataCallback callback)
    {
        // Only one synchronous request runs at a time; a call arriving while another is in
        // progress gets ServerResponseError with empty error text and leaves the flag set for the
        // running request.
        if (DSConstants.requestProcessed)
        {
            callback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError.setError(""));
        }
        else {
            // Set before validation; every branch clears it before the callback runs, so the
            // callback may ask again.
            DSConstants.requestProcessed = true;
            Log.d("Executing", "Start");
            if (DSToken.isValidClusterID(clusterID)) {
                if (DSNetworkService.isOnline()) {
                    // The token must check out before the data is fetched; any other token
                    // response goes straight to the caller.
                    DSToken.checkToken(new DSToken.Callback() {
                        @Override
                        public void onCompleted(DSResponses.GetClusterDataResponse response) {

                            if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                                DSNetworkService.getClusterData(clusterID, isFirstStart, new DSNetworkService.Callback() {
                                    @Override
                                    public void onCompleted(DSResponses.GetClusterDataResponse response) {
                                        DSConstants.requestProcessed = false;
                                        callback.onCompleted(response);
                                        Log.d("Executing", "End");
                                    }
                                });
                            } else {
                                DSConstants.requestProcessed = false;
                                callback.onCompleted(response);
                                Log.d("Executing", "End");
                            }
                        }
                    });
                } else {
                    DSConstants.requestProcessed = false;
                    callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(""));
                    Log.d("Executing", "End");
                }
            } else {
                DSConstants.requestProcessed = false;
                callback.onCompleted(DSResponses.GetClusterDataResponse.InvalidClusterID);
                Log.d("Executing", "End");
            }
        }
    }

    /**
     * Defaults isFirstStart to false.
     */
    @Override
    public void getClusterDataAsync(String clusterID, GetClusterDataCallback callBack)
    {
        getClusterDataAsync(clusterID, false, callBack);
    }
    /**
     * Same validation, token and fetch order as getClusterData, but through the async token check
     * and fetch and without the requestProcessed guard, so overlapping calls all proceed.
     */
    @Override
    public void getClusterDataAsync(String clusterID, boolean isFirstStart, GetClusterDataCallback callback) {
        if(DSToken.isValidClusterID(clusterID))
        {
            Log.d(DSConstants.DS_LOG_TAG, "getClDataAsync: ClusterId valid");
            if (DSNetworkService.isOnline())
            {
                DSToken.checkTokenAsync(new DSToken.Callback()
                {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response)
                    {
                        Log.d(DSConstants.DS_LOG_TAG, "getClDataAsync: check token success");

                        if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully)
                        {
                            DSNetworkService.getClusterDataAsync(clusterID, isFirstStart, new DSNetworkService.Callback() {
                                @Override
                                public void onCompleted(DSResponses.GetClusterDataResponse response) {
                                    callback.onCompleted(response);
                                }
                            });
                        } else
                        {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
            else
            {
                callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(""));
            }
        } else
        {
            callback.onCompleted(DSResponses.GetClusterDataResponse.InvalidClusterID);
        }
    }


    /**
     * Behaves exactly like openOffer but reports ActivateOfferResponse values.
     */
    @Override
    @Deprecated
    public void activateOffer(String offerID, ActivateOfferCallback callback)
    {
        if(DSToken.isValidOfferID(offerID))
        {
            if(DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME))
            {
                DSStatistics.sendUserGoToDSWithOfferID(offerID, new DSStatistics.Callback()
                {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response)
                    {

                    }
                });

                DSLauncher.openURL(DSConstants.DS_CARDS_ACTIVATE_OFFER_URL(offerID, DSToken.getClientID()));

                callback.onCompleted(DSResponses.ActivateOfferResponse.FinishedSuccessfully);
            }
            else
            {
                DSStatistics.sendUserGoToInstallDSWithOfferID(offerID, new DSStatistics.Callback()
                {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response)
                    {

                    }
                });

                DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
            }
        }
        else
        {
            callback.onCompleted(DSResponses.ActivateOfferResponse.InvalidOfferID);
        }
    }

    /**
     * With a valid offer ID and the cards app installed, it records the visit, opens the
     * activateOffer deep link carrying DSToken's client ID and reports success. If the app is
     * missing, it records an install visit and opens the store page, and the callback is not
     * called on that path.
     */
    @Override
    public void openOffer(String offerID, OpenOfferCallback callback)
    {
        if(DSToken.isValidOfferID(offerID))
        {
            if(DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME))
            {
                DSStatistics.sendUserGoToDSWithOfferID(offerID, new DSStatistics.Callback()
                {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response)
                    {

                    }
                });

                DSLauncher.openURL(DSConstants.DS_CARDS_ACTIVATE_OFFER_URL(offerID, DSToken.getClientID()));

                callback.onCompleted(DSResponses.OpenOfferResponse.FinishedSuccessfully);
            }
            else
            {
                DSStatistics.sendUserGoToInstallDSWithOfferID(offerID, new DSStatistics.Callback()
                {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response)
                    {

                    }
                });

                DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
            }
        }
        else
        {
            callback.onCompleted(DSResponses.OpenOfferResponse.InvalidOfferID);
        }
    }

    /**
     * Same flow as openOffer, using the openCluster deep link and the cluster statistics; the
     * callback is likewise not called when the app is missing.
     */
    @Override
    public void openCluster(String clusterId, OpenClusterCallback callback)
    {
        if(DSToken.isValidClusterID(clusterId))
        {
            if(DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME))
            {
                DSStatistics.sendUserGoToDSWithClusterID(clusterId, new DSStatistics.Callback()
                {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response)
                    {

                    }
                });

                DSLauncher.openURL(DSConstants.DS_CARDS_OPEN_CLUSTER_URL(clusterId, DSToken.getClientID()));

                callback.onCompleted(DSResponses.OpenClusterResponse.FinishedSuccessfully);
            }
            else
            {
                DSStatistics.sendUserGoToInstallDSWithClusterID(clusterId, new DSStatistics.Callback()
                {
                    @Override
                    public void onCompleted(DSResponses.GetClusterDataResponse response)
                    {

                    }
                });

                DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
            }
        }
        else
        {
            callback.onCompleted(DSResponses.OpenClusterResponse.InvalidClusterID);
        }
    }

    @Override
    public void checkDSCardsInstalled(CheckDSCardsInstalledCallback callback)
    {
        // Answers synchronously from the package lookup, so init must have set the Context.
        if(DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME))
        {
            callback.onCompleted(DSResponses.CheckDSCardsInstalledResponse.Installed);
        }
        else
        {
            callback.onCompleted(DSResponses.CheckDSCardsInstalledResponse.Uninstalled);
        }
    }

    /**
     * The cluster ID is stored only once the statistic call completes, whatever its response.
     */
    @Override
    public void userSeeDSOffers(final String clusterID)
    {
        DSStatistics.sendUserSeeDSOffers(clusterID, new DSStatistics.Callback()
        {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response)
            {
                DSToken.setClusterID(clusterID);
            }
        });
    }

    @Override
    public void setLocale(String language, String country)
    {
        // Only forwarded; DSNetworkService decides how the locale is used.
        DSNetworkService.setLocale(language, country);
    }

    @Override
    public void setServer(DSResponses.ServerType serverType)
    {
        // Read at each URL build, so requests built after this call use the chosen host.
        DSConstants.DS_CARDS_SERVER_TYPE = serverType;
    }

    @Override
    public void setActivateOfferCallBackUrl(String callBackUrl) {
        // Kept as text and added as callbackUrl to every later getToken query while it is
        // non-empty.
        DSConstants.DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL = Uri.parse(callBackUrl).toString();
    }

    @Override
    public void installDSCards()
    {
        // Sends the cluster ID last recorded by userSeeDSOffers with the install statistic, then
        // opens the store page.
        DSStatistics.sendUserGoToInstallDSWithClusterID(DSToken.getClusterID(), new DSStatistics.Callback()
        {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response)
            {
            }
        });

        DSLauncher.installPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
    }

    @Override
    public void openDSCards()
    {
        // When installed, it records a visit and launches the app's main activity; otherwise
        // installDSCards records an install visit and opens the store.
        if(DSLauncher.isDSCardsInstalled(DSConstants.DS_CARDS_PACKAGE_NAME))
        {
            DSStatistics.sendUserGoToDSWithClusterID(DSToken.getClusterID(), new DSStatistics.Callback()
            {
                @Override
                public void onCompleted(DSResponses.GetClusterDataResponse response)
                {

                }
            });

            DSLauncher.openPackage(DSConstants.DS_CARDS_PACKAGE_NAME);
        }
        else
        {
            installDSCards();
        }
    }
}
