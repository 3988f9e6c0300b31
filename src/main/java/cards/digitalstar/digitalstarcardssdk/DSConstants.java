/*
 * Builds the HTTPS addresses and encoded query strings for the partner API, and the deep links
 * handed to the cards app, from the constants below. Each API URL is rebuilt on every call from
 * DS_CARDS_SERVER_SCHEME() and DS_CARDS_SERVER_AUTHORITY(), which read DS_CARDS_SERVER_TYPE and
 * system properties at that moment, so a later DSManager.setServer changes every URL built after
 * it. The query builders return only the encoded query part, with no scheme, host or path.
 * DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL and requestProcessed are mutable statics that DSManager
 * writes and reads.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.net.Uri;
import android.text.TextUtils;

class DSConstants
{
    /**
     * Log tag used by DSManager's asynchronous cluster-data logging.
     */
    final public static String DS_LOG_TAG = "BRILETOR";

    /**
     * Null until setServer is called; any value other than Development, null included, selects the
     * production host.
     */
    public static DSResponses.ServerType DS_CARDS_SERVER_TYPE;

    private static final String DS_CARDS_DEV_SERVER_AUTHORITY = "stage-api.partner-cards.example";

    private static final String DS_CARDS_PROD_SERVER_AUTHORITY = "api.partner-cards.example";

    private static final String DS_CARDS_SERVER_SCHEME = "https";

    /**
     * Package that DSManager checks for, launches or sends to the store through DSLauncher.
     */
    public static final String DS_CARDS_PACKAGE_NAME = "cards.digitalstar.digitalstarandroid";


    /**
     * Scheme of the deep links built by DS_CARDS_ACTIVATE_OFFER_URL and DS_CARDS_OPEN_CLUSTER_URL,
     * as opposed to the HTTP scheme of the API URLs.
     */
    private static final String DS_CARDS_URL_SCHEME = "briletor";


    private static final String DS_CARDS_PARTNER_API_PATH = "partnerapi";


    private final static String STAT_EVENT_PARAMETER_EVENT = "event";

    private final static String STAT_EVENT_PARAMETER_SERVICE_ID = "serviceId";

    private final static String STAT_EVENT_PARAMETER_ADVERTISING_ID = "advId";

    /**
     * Serves both as a query key in stat events and as a literal path segment in the
     * getClusterData URL.
     */
    private final static String STAT_EVENT_PARAMETER_CLUSTER_ID = "clusterId";

    private final static String STAT_EVENT_PARAMETER_OFFER_ID = "offerId";


    private final static String GET_TOKEN_PARAMETER_KEY = "key";

    private final static String GET_TOKEN_PARAMETER_SERVICE_ID = "serviceId";

    private final static String GET_TOKEN_PARAMETER_ACCOUNT_ID = "accountId";

    private final static String GET_TOKEN_PARAMETER_ACCOUNT_TYPE = "accountType";

    private final static String GET_TOKEN_PARAMETER_CALLBACK_URL = "callbackUrl";


    private final static String SET_CLIENT_INFO_PARAMETER_USER_SOLVENCY = "pc";

    /**
     * While empty, no callbackUrl parameter goes into the getToken query;
     * DSManager.setActivateOfferCallBackUrl replaces it.
     */
    public static String DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL = "";

    /**
     * The package name is appended as is; installPackage tries MARKET_URL first and falls back to
     * this web page only when no app handles the market link.
     */
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_URL = "market://details?id=";

    public static final String DS_CARDS_GET_TOKEN_URL()
    {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_PATH)
                .appendPath("getToken")
                .build()
                .toString();
    }

    /**
     * accountType must be non-null because getStringType is called on it; appendQueryParameter
     * percent-encodes every value, so an '&' or '=' inside the key or IDs cannot split the query.
     */
    public static final String DS_CARDS_GET_TOKEN_QUERY(String serviceSecretKey, String serviceID, String accountID, DSResponses.AccountType accountType)
    {
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter(GET_TOKEN_PARAMETER_KEY, serviceSecretKey)
                .appendQueryParameter(GET_TOKEN_PARAMETER_SERVICE_ID, serviceID)
                .appendQueryParameter(GET_TOKEN_PARAMETER_ACCOUNT_ID, accountID)
                .appendQueryParameter(GET_TOKEN_PARAMETER_ACCOUNT_TYPE, accountType.getStringType());

        // TextUtils.isEmpty is true for null as well as an empty string, so either one leaves the
        // parameter out.
        if(!TextUtils.isEmpty(DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL))
        {
            builder.appendQueryParameter(GET_TOKEN_PARAMETER_CALLBACK_URL,
                    DS_CARDS_ACTIVATE_OFFER_CALLBACK_URL);
        }

        // The builder has no scheme or authority, so only the query survives, e.g.
        // key=k&serviceId=s&accountId=a&accountType=t.
        return builder.build()
                .getEncodedQuery();
    }

    public static final String DS_CARDS_STAT_EVENT_URL()
    {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_PATH)
                .appendPath("statEvent")
                .build()
                .toString();
    }

    /**
     * event is always sent and each ID is added only when non-empty, so event e with only offerID
     * o gives event=e&offerId=o.
     */
    public static final String DS_CARDS_STAT_EVENT_QUERY(String event, String clusterID, String offerID, String serviceID)
    {
        Uri.Builder builder = new Uri.Builder().appendQueryParameter(STAT_EVENT_PARAMETER_EVENT, event);

        if(!TextUtils.isEmpty(clusterID))
        {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_CLUSTER_ID, clusterID);
        }

        if(!TextUtils.isEmpty(offerID))
        {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_OFFER_ID, offerID);
        }

        if(!TextUtils.isEmpty(serviceID))
        {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_SERVICE_ID, serviceID);
        }

        return builder.build()
                .getEncodedQuery();
    }

    /**
     * Same omission rule as DS_CARDS_STAT_EVENT_QUERY, limited to event and serviceId.
     */
    public static final String DS_CARDS_STAT_EVENT_QUERY_EX(String event, String serviceID)
    {
        Uri.Builder builder = new Uri.Builder().appendQueryParameter(STAT_EVENT_PARAMETER_EVENT, event);

        if(!TextUtils.isEmpty(serviceID))
        {
            builder.appendQueryParameter(STAT_EVENT_PARAMETER_SERVICE_ID, serviceID);
        }

        return builder.build()
                .getEncodedQuery();
    }

    public static final String DS_CARDS_SET_CLIENT_INFO_URL()
    {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_PATH)
                .appendPath("setClientInfo")
                .build()
                .toString();
    }

    public static final String DS_CARDS_SET_CLIENT_INFO_QUERY(DSResponses.UserSolvencyType userSolvency)
    {
        // Concatenating with "" turns the numeric type into text, so a numeric type of 2 yields
        // pc=2.
        Uri.Builder builder = new Uri.Builder().appendQueryParameter(SET_CLIENT_INFO_PARAMETER_USER_SOLVENCY, userSolvency.getNumericType() + "");

        return builder.build()
                .getEncodedQuery();
    }

    /**
     * The literal segment clusterId is followed by the ID as its own segment; appendPath encodes
     * it, so a '/' inside the ID becomes %2F rather than an extra segment.
     */
    public static final String DS_CARDS_GET_CLUSTER_DATA_URL(String clusterID)
    {
        return new Uri.Builder()
                .scheme(DS_CARDS_SERVER_SCHEME())
                .encodedAuthority(DS_CARDS_SERVER_AUTHORITY())
                .appendPath(DS_CARDS_PARTNER_API_PATH)
                .appendPath("getClusterData")
                .appendPath(STAT_EVENT_PARAMETER_CLUSTER_ID)
                .appendPath(clusterID)
                .build()
                .toString();
    }

    /**
     * Deep link with host activateOffer and offerID and clientAppID as query values; openOffer and
     * activateOffer both open it through DSLauncher.openURL.
     */
    public static final String DS_CARDS_ACTIVATE_OFFER_URL(String offerID, String clientAppID)
    {
        return new Uri.Builder()
                .scheme(DS_CARDS_URL_SCHEME)
                .authority("activateOffer")
                .appendQueryParameter("offerID", offerID)
                .appendQueryParameter("clientAppID", clientAppID)
                .build()
                .toString();
    }

    /**
     * Deep link with host openCluster, opened by DSManager.openCluster.
     */
    public static final String DS_CARDS_OPEN_CLUSTER_URL(String clusterID, String clientAppID)
    {
        return new Uri.Builder()
                .scheme(DS_CARDS_URL_SCHEME)
                .authority("openCluster")
                .appendQueryParameter("clusterID", clusterID)
                .appendQueryParameter("clientAppID", clientAppID)
                .build()
                .toString();
    }

    /**
     * Read on every URL build, so a setServer call affects the next request built. The system
     * properties ds.server.stage and ds.server.prod replace the hosts, e.g. with a stand-in's
     * "127.0.0.1:port"; the URLs take it as it is (encodedAuthority), so the ':' stays.
     */
    public static final String DS_CARDS_SERVER_AUTHORITY()
    {
        return DS_CARDS_SERVER_TYPE == DSResponses.ServerType.Development
                ? System.getProperty("ds.server.stage", DS_CARDS_DEV_SERVER_AUTHORITY)
                : System.getProperty("ds.server.prod", DS_CARDS_PROD_SERVER_AUTHORITY);
    }

    /**
     * The system property ds.server.scheme replaces the scheme, e.g. "http" for a stand-in server.
     */
    public static final String DS_CARDS_SERVER_SCHEME()
    {
        return System.getProperty("ds.server.scheme", DS_CARDS_SERVER_SCHEME);
    }

    /**
     * Busy flag for DSManager.getClusterData; volatile so a write on one thread is seen by reads
     * on others.
     */
    public volatile static boolean requestProcessed = false;
}
