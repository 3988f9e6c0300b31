/*
 * Sends HTTP requests to the card service and turns each outcome into a
 * DSResponses.GetClusterDataResponse passed to a Callback. Public methods build a URL and query
 * from DSConstants and DSToken, then call either blocking helpers (getJSON, postJSON) or AsyncTask
 * helpers (getJSONAsync, postJSONAsync), all resting on _getJSON and _postJSON. The blocking
 * helpers run the request on a one-shot executor and wait; the async ones call the callback from
 * the background thread. The low-level calls record each failure in two static error fields, which
 * the wrappers read after a null body to choose ServerResponseError or InternetConnectionError.
 * init must run before any request, because headers, screen resolution and connectivity all read
 * the singleton's context and locale.
 */
package cards.digitalstar.digitalstarcardssdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

class DSNetworkService {
    private static final String PLATFORM = "Platform";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String RESULT_SUCCESS = "success";
    private static final String PROPERTY_COUNTRY = "Country";
    private static final String PROPERTY_LOCALE = "Locale";
    private static final String PROPERTY_RESOLUTION = "Resolution";
    private static final String PROPERTY_ADV_ID = "AdId";
    private static final String PROPERTY_TOKEN = "Token";
    private static final String VERSION_SDK = "sdk-version";
    /**
     * Each GET and POST gets these 3000 ms limits on connecting and on reading, so a blocking
     * caller can wait several seconds in the worst case.
     */
    private static final int SERVER_CONNECT_TIMEOUT_MS = 3000;
    private static final int SERVER_READ_TIMEOUT_MS = 3000;

    private Locale m_locale;
    private Context m_context;
    /**
     * Lazily created by getInstance; the only place the context and locale live, so every static
     * method goes through it.
     */
    private static DSNetworkService m_instance;
    /**
     * Written by setConnectionError and setServerError, each of which empties the other field, so
     * after one call only the latest kind of failure is non-empty.
     */
    private static String m_lastConnectionError;
    private static String m_lastServerError;

    private DSNetworkService() {
        m_lastConnectionError = "";
        m_lastServerError = "";
    }

    /**
     * Synchronized so two threads calling first at the same time still share one instance.
     */
    public static synchronized DSNetworkService getInstance() {
        if (m_instance == null) {
            m_instance = new DSNetworkService();
        }
        return m_instance;
    }

    /**
     * Calling init again resets the locale to the device default, discarding any earlier
     * setLocale.
     */
    public static void init(Context context) {
        getInstance().m_context = context;
        getInstance().m_locale = Locale.getDefault();
    }

    /**
     * In the async paths onCompleted runs on the AsyncTask background thread, not the main thread,
     * so UI work inside it must be posted elsewhere.
     */
    public interface Callback {
        void onCompleted(DSResponses.GetClusterDataResponse response);
    }

    /**
     * Returns false when there is no active network, and also when anything throws, for example
     * when init has not set a context yet.
     */
    public static boolean isOnline() {
        boolean result = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getInstance().m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting())
                return true;
        } catch (Exception e) {
            Log.e("BRILETOR", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Blocks the calling thread until the POST finishes, then passes the raw body (which may be
     * null or empty) to DSToken.initToken; a network failure therefore shows up only as
     * InvalidInit, not as a connection error.
     */
    public static void getToken(final Callback callback) {
        final String url = DSConstants.DS_CARDS_GET_TOKEN_URL();
        String query = DSConstants.DS_CARDS_GET_TOKEN_QUERY(DSToken.getServiceSecretKey(), DSToken.getServiceID(), DSToken.getAccountID(), DSToken.getAccountType());
        String json = postJSON(url, query);
        boolean init = DSToken.initToken(json);
        if (init)
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
        else
            callback.onCompleted(DSResponses.GetClusterDataResponse.InvalidInit);
    }

    /**
     * Same request as getToken but off the calling thread; unlike getToken, network and server
     * failures reach the callback as their own response types.
     */
    public static void getTokenAsync(final Callback callback) {
        final String url = DSConstants.DS_CARDS_GET_TOKEN_URL();
        String query = DSConstants.DS_CARDS_GET_TOKEN_QUERY(DSToken.getServiceSecretKey(), DSToken.getServiceID(), DSToken.getAccountID(), DSToken.getAccountType());
        Log.d("BRILETOR", "Token:" + DSToken.getInstance().toString());
        postJSONAsync(url, query, new Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                // Only a successful response goes on to initToken. Any other outcome is passed
                // to callback as it is.
                if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                    boolean init = DSToken.initToken(response.getJson());
                    if (init)
                        callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully);
                    else
                        callback.onCompleted(DSResponses.GetClusterDataResponse.InvalidInit);
                } else {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Posts a statistics event with the stored service ID; includeAdvId is true, so the account ID
     * and device ID are appended to the body, and success is judged from the body's "success"
     * field.
     */
    public static void sendStatistics(
            String event,
            String clusterID,
            String offerID,
            final Callback callback) {
        String url = DSConstants.DS_CARDS_STAT_EVENT_URL();
        String query = DSConstants.DS_CARDS_STAT_EVENT_QUERY(event, clusterID, offerID, DSToken.getServiceID());

        postJSONAsync(url, query, true, new Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                    callback.onCompleted(processSuccessResponse(response.getJson()));
                } else {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Differs from sendStatistics only in taking the service ID from the caller instead of DSToken
     * and sending no cluster or offer ID.
     */
    public static void sendStatisticsEx(
            String event,
            String serviceID,
            final Callback callback) {
        String url = DSConstants.DS_CARDS_STAT_EVENT_URL();
        String query = DSConstants.DS_CARDS_STAT_EVENT_QUERY_EX(event, serviceID);

        postJSONAsync(url, query, true, new Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                    callback.onCompleted(processSuccessResponse(response.getJson()));
                } else {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Posts the user solvency without advId or fpr; a 200 body still counts as failure unless its
     * "success" field says otherwise.
     */
    public static void sendClientInfo(final Callback callback) {
        String url = DSConstants.DS_CARDS_SET_CLIENT_INFO_URL();
        String query = DSConstants.DS_CARDS_SET_CLIENT_INFO_QUERY(DSToken.getUserSolvency());

        postJSONAsync(url, query, new Callback() {
            @Override
            public void onCompleted(DSResponses.GetClusterDataResponse response) {
                if (response == DSResponses.GetClusterDataResponse.FinishedSuccessfully) {
                    callback.onCompleted(processSuccessResponse(response.getJson()));
                } else {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Blocking: a non-empty body records clusterID and returns FinishedSuccessfully with the JSON;
     * a null body gives ServerResponseError or InternetConnectionError; an empty body gives
     * EmptyClusterData. For example, with isFirstStart the URL from DSConstants gets
     * "/firstStart/1" appended.
     */
    public static void getClusterData(
            String clusterID,
            boolean isFirstStart,
            Callback callback) {
        // The flag stays true for the whole blocking call and is reset in every branch, before the
        // callback runs, so the callback may ask again.
        DSConstants.requestProcessed=true;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(DSConstants.DS_CARDS_GET_CLUSTER_DATA_URL(clusterID));
        if (isFirstStart) {
            urlBuilder.append("/firstStart/1");
        }
        Log.d("Enter in",String.valueOf(DSConstants.requestProcessed));

        // An interrupted wait or a failed task leaves getJSON returning "", so those cases end as
        // EmptyClusterData, not as a connection error.
        String json = getJSON(urlBuilder.toString());
        if (!TextUtils.isEmpty(json)) {
            DSConstants.requestProcessed=false;
            // The cluster ID is stored only after data arrived here, unlike getClusterDataAsync,
            // which stores it before the request.
            DSToken.setClusterID(clusterID);
            callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully.setJson(json));
        } else if (json == null) {
            if (!TextUtils.isEmpty(m_lastServerError)) {
                DSConstants.requestProcessed=false;
                callback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError.setError(m_lastServerError));
            } else {
                DSConstants.requestProcessed=false;
                callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(m_lastConnectionError));
            }
        } else {
            DSConstants.requestProcessed=false;
            callback.onCompleted(DSResponses.GetClusterDataResponse.EmptyClusterData);
        }
    }

    /**
     * Stores clusterID before the request, whatever its outcome, and never touches
     * DSConstants.requestProcessed; outcome mapping is the same as in getClusterData.
     */
    public static void getClusterDataAsync(
            String clusterID,
            boolean isFirstStart,
            Callback callback) {
        Log.d("BRILETOR", "getClusterData exec | Async mode");
        DSToken.setClusterID(clusterID);

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(DSConstants.DS_CARDS_GET_CLUSTER_DATA_URL(clusterID));
        if (isFirstStart) {
            urlBuilder.append("/firstStart/1");
        }
        getJSONAsync(urlBuilder.toString(), callback);
    }

    /**
     * Affects only requests made after the call, through the Country and Locale headers set in
     * setDSRequestProperty.
     */
    public static void setLocale(
            String language,
            String country) {
        getInstance().m_locale = new Locale(language, country);
    }

    /**
     * "success" may be the integer 1 or boolean true. Any other value or type counts as failure,
     * and the whole body becomes the error text. A missing key or unparsable body throws and
     * returns ServerResponseError with an empty error.
     */
    private static DSResponses.GetClusterDataResponse processSuccessResponse(String json) {
        DSResponses.GetClusterDataResponse result = DSResponses.GetClusterDataResponse.ServerResponseError;
        boolean success = false;
        try {
            Object success_obj = (new JSONObject(json)).get(RESULT_SUCCESS);
            // Android's org.json yields Integer for a literal like 1, but 1.0 becomes a Double and
            // so falls through to failure.
            if (success_obj instanceof Integer) {
                int success_i = (Integer) success_obj;
                if (success_i == 1)
                    success = true;
                else
                    success = false;
            } else if (success_obj instanceof Boolean) {
                success = (Boolean) success_obj;
            }
            if (success)
                result = DSResponses.GetClusterDataResponse.FinishedSuccessfully;
            else
                result.setError(json);
        } catch (Exception ex) {
            result.setError("");
            Log.e("BRILETOR", "Could not parse malformed JSON: \""
                    + json + "\" Error: " + ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Runs _getJSON on a fresh single-thread executor and waits on future.get, so the network I/O
     * is off the calling thread (Android forbids it on the main thread) while the caller still
     * blocks. The result is the body text, null after a recorded error, or "" when the body is
     * empty or the wait failed.
     */
    private static String getJSON(final String url) {
        String json = "";
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() {
                return _getJSON(url);
            }
        };
        Future<String> future = executor.submit(callable);
        try {
            json = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // One executor is made per call; shutting it down lets its single thread end once the
        // finished task is gone.
        executor.shutdown();
        // Parse only to validate and log malformed JSON
        try {
            if (!TextUtils.isEmpty(json)) {
                // A malformed body is only logged here; the text is still returned and later
                // treated as a successful response.
                new JSONObject(json);
            }
        } catch (Throwable t) {
            Log.e("BRILETOR", "Could not parse malformed JSON: \""
                    + json + "\" Error: " + t.getLocalizedMessage());
        }
        return json;
    }

    /**
     * The URL and callback travel through execute's parameters in that order, and doInBackground
     * casts them back by position. execute uses AsyncTask's default executor, which runs tasks one
     * at a time.
     */
    private static void getJSONAsync(String url, Callback callBack) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                String _json = "";
                Callback _callback = null;
                try {
                    String _url = (String) params [0];
                    _callback = (Callback) params [1];

                    _json = _getJSON(_url);
                    if (!TextUtils.isEmpty(_json)) {
                        new JSONObject(_json);
                    }
                } catch (Throwable t) {
                    Log.e("BRILETOR", "Could not parse malformed JSON: \""
                            + _json + "\" Error: " + t.getLocalizedMessage());
                }

                if (!TextUtils.isEmpty(_json)) {
                    _callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully.setJson(_json));
                } else if (_json == null) {
                    if (!TextUtils.isEmpty(m_lastServerError)) {
                        _callback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError.setError(m_lastServerError));
                    } else {
                        _callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(m_lastConnectionError));
                    }
                } else {
                    _callback.onCompleted(DSResponses.GetClusterDataResponse.EmptyClusterData);
                }
                return null;
            }
        }.execute(url, callBack);
    }

    /**
     * Returns the body only for 200 or 201; a 400 stores the error stream text as the server
     * error; any other status or exception stores a connection error. For example, a 404 records
     * "HttpURLConnection status: 404" and returns null.
     */
    private static String _getJSON(String url) {
        String result = null;
        HttpURLConnection c = null;

        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod(METHOD_GET);
            setDSRequestProperty(c);
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.setConnectTimeout(SERVER_CONNECT_TIMEOUT_MS);
            c.setReadTimeout(SERVER_READ_TIMEOUT_MS);
            c.setDoInput(true);
            c.connect();
            int status = c.getResponseCode();

            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    result = readInputStream(c.getInputStream());
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    String server_error = readInputStream(c.getErrorStream());
                    setServerError(server_error);
                    break;
                default:
                    setConnectionError("HttpURLConnection status: " + status);
                    break;
            }
        } catch (java.lang.Exception ex) {
            setConnectionError(ex.getLocalizedMessage());
        } finally {
            if (c != null) {
                try {
                    // An exception while disconnecting replaces whatever error was recorded, and
                    // empties the server error, even after a successful read.
                    c.disconnect();
                } catch (java.lang.Exception ex) {
                    setConnectionError(ex.getLocalizedMessage());
                }
            }
        }
        return result;
    }

    /**
     * The POST counterpart of getJSON: same executor, wait and logging, never adding advId.
     */
    private static String postJSON(final String url, final String query) {
        String json = "";
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() {
                return _postJSON(url, query);
            }
        };
        Future<String> future = executor.submit(callable);
        try {
            json = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        executor.shutdown();
        // Parse only to validate and log malformed JSON
        try {
            if (!TextUtils.isEmpty(json)) {
                new JSONObject(json);
            }
        } catch (Throwable t) {
            Log.e("BRILETOR", "Could not parse malformed JSON: \""
                    + json + "\" Error: " + t.getLocalizedMessage());
        }
        return json;
    }

    private static void postJSONAsync(final String url, final String query, final Callback callBack) {
        postJSONAsync(url, query, false, callBack);
    }

    /**
     * Parameter order in execute must match the indexes read in doInBackground: url, query,
     * includeAdvId, callback; the boolean is boxed on the way in and unboxed by the cast.
     */
    private static void postJSONAsync(
            final String url,
            final String query,
            final boolean includeAdvId,
            final Callback callBack) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                String _json = "";
                Callback _callback = null;
                try {
                    String _url = (String) params [0];
                    String _query = (String) params [1];
                    boolean _includeAdvId = (boolean) params [2];
                    _callback = (Callback) params [3];
                    
                    _json = _postJSON(_url, _query, _includeAdvId);
                    if (!TextUtils.isEmpty(_json)) {
                        new JSONObject(_json);
                    }
                } catch (Throwable t) {
                    Log.e("BRILETOR", "Could not parse malformed JSON: \""
                            + _json + "\" Error: " + t.getLocalizedMessage());
                }

                if (!TextUtils.isEmpty(_json)) {
                    _callback.onCompleted(DSResponses.GetClusterDataResponse.FinishedSuccessfully.setJson(_json));
                } else if (_json == null) {
                    if (!TextUtils.isEmpty(m_lastServerError)) {
                        _callback.onCompleted(DSResponses.GetClusterDataResponse.ServerResponseError.setError(m_lastServerError));
                    } else {
                        _callback.onCompleted(DSResponses.GetClusterDataResponse.InternetConnectionError.setError(m_lastConnectionError));
                    }
                } else {
                    _callback.onCompleted(DSResponses.GetClusterDataResponse.EmptyClusterData);
                }
                return null;
            }
        }.execute(url, query, includeAdvId, callBack);
    }

    /**
     * With includeAdvId the body gains "&advId=" plus the account ID, and "&fpr=" plus the device
     * ID when it is non-null. For example, "e=open" becomes "e=open&advId=A&fpr=D", or
     * "e=open&advId=A" without a device ID.
     */
    private static String _postJSON(
            String url,
            String query,
            boolean includeAdvId) {
        String result = null;
        HttpURLConnection c = null;

        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod(METHOD_POST);
            if (includeAdvId) {
                StringBuilder sb = new StringBuilder(query);
                sb.append("&advId=");
                sb.append(DSToken.getAccountID());
                if (DSToken.getDeviceID() != null) {
                    sb.append("&fpr=");
                    sb.append(DSToken.getDeviceID());
                }
                query = sb.toString();
            }
            setDSRequestProperty(c);
            c.setConnectTimeout(SERVER_CONNECT_TIMEOUT_MS);
            c.setReadTimeout(SERVER_READ_TIMEOUT_MS);
            c.setDoInput(true);
            c.setDoOutput(true);

            // Opening the output stream already connects, so the later connect() has no further
            // effect; all headers must therefore be set before this line.
            DataOutputStream wr = new DataOutputStream(c.getOutputStream());
            // DataOutputStream.writeBytes keeps only the low byte of each char, so the query must
            // already be ASCII or URL-encoded to reach the server intact.
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            c.connect();
            // Status handling matches _getJSON: 200 and 201 read the body, 400 records a server
            // error, anything else a connection error.
            int status = c.getResponseCode();
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    result = readInputStream(c.getInputStream());
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    String server_error = readInputStream(c.getErrorStream());
                    setServerError(server_error);
                    break;
                default:
                    setConnectionError("HttpURLConnection status: " + status);
                    break;
            }
        } catch (java.lang.Exception ex) {
            setConnectionError(ex.getLocalizedMessage());
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (java.lang.Exception ex) {
                    setConnectionError(ex.getLocalizedMessage());
                }
            }
        }
        return result;
    }

    private static String _postJSON(String url, String query) {
        return _postJSON(url, query, false);
    }

    /**
     * Decodes with the platform default charset and rejoins lines with "\n" after each one, so
     * "a\r\nb" comes back as "a\nb\n". A null stream or any read failure records a connection
     * error and returns null.
     */
    private static String readInputStream(InputStream inputStream) {
        String result = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
            result = sb.toString();
        } catch (java.lang.Exception ex) {
            setConnectionError(ex.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Emptying the server error makes the wrappers' isEmpty check pick InternetConnectionError for
     * the next null result.
     */
    private static void setConnectionError(String connectionError) {
        m_lastServerError = "";
        m_lastConnectionError = connectionError;
        Log.e("BRILETOR", connectionError);
    }

    /**
     * Emptying the connection error keeps the two fields from both holding text after a 400.
     */
    private static void setServerError(String serverError) {
        m_lastConnectionError = "";
        m_lastServerError = serverError;
        Log.e("BRILETOR", serverError);
    }

    /**
     * For Locale("en","US") this sends Country "US" and Locale "en"; Token is sent only while
     * DSToken reports a valid token, so the token request itself can go out without it.
     */
    private static void setDSRequestProperty(HttpURLConnection c) {
        c.setRequestProperty(PROPERTY_COUNTRY, getInstance().m_locale.getCountry());
        c.setRequestProperty(PROPERTY_LOCALE, getInstance().m_locale.getLanguage());
        if (DSToken.isValidToken()) {
            c.setRequestProperty(PROPERTY_TOKEN, DSToken.getToken());
        }
        c.setRequestProperty(VERSION_SDK, DSUtils.getVersionCode());
        c.setRequestProperty(PROPERTY_RESOLUTION, getResolution());
        c.setRequestProperty(PLATFORM, "android");
    }

    /**
     * Builds "width:height" in pixels from the default display, for example "1080:1920"; it needs
     * the context set by init.
     */
    private static String getResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getInstance().m_context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels + ":" + displayMetrics.heightPixels;
    }
}
