package com.nortatra.uwanjani.utilities.network;

import android.content.Context;

import com.google.gson.Gson;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.utilities.TransactionGenerator;
import com.nortatra.uwanjani.utilities.network.clients.IOnlineClient;
import com.nortatra.uwanjani.utilities.network.clients.LoopJOnlineClient;
import com.nortatra.uwanjani.utilities.network.clients.volley.VolleyOnlineClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Class for handling network requests
 * This class does not execute the requests immediately.
 * Only fills the parameters which are used by the IOnlineClient
 * Methods inside this class should call the necessary methods
 * from selected online client
 */
public class SabianOnlineHandler {
    /**
     * Application context that can be used for other Conditions
     */
    private Context context;

    /**
     * HTTP URL to access
     */
    private String url;

    /**
     * Form parameters to send to the server
     */
    private HashMap<String, String> params;
    /**
     * Only headers starts non-null. If setHeaders(null) was called, addHeader and initGlobalParams
     * recreate the map.
     */
    private HashMap<String, String> headers = new HashMap<>();
    private HashMap<String, Object> body;
    /**
     * Files to be sent to the server
     */
    private Map<String, FileParam> files;

    /**
     * Static, so every handler shares one generator. A reset from any POST handler clears it for
     * all of them.
     */
    private static TransactionGenerator transactionGenerator;
    /**
     * Nothing in this class changes this flag, so attaching a transaction depends only on the
     * method, params and the generator.
     */
    private boolean useTransactionGenerator = true;
    /**
     * Keys are compared with the ResponseAction.action values from the server's error payload.
     */
    private HashMap<String, IResponseAction> responseActions;

    /**
     * Method used for the form parameters of the request
     */
    private Method method;

    /**
     * After server processes the request and responds to the application,
     * handle the response by initiating an instance OnRequestListener interface
     */
    private OnRequestListener onRequestListener;

    /**
     * Timeout in milliseconds before which request should finish
     */
    private int timeout = 150000;

    /**
     * Number of time the request will be retried in case of a server timeout
     */
    private int maxRetries = 5;

    /**
     * Should the request be cached?
     * This has an effect for GET requests
     */
    private boolean shouldCache = false;

    /**
     * Http statuses to retry after while the request is being processed
     * An example would be the 500 Status Code
     */
    private int[] validRetryStatusCodes = new int[]{ 500, 404 };

    /**
     * Which http client to use when connecting to the server
     * This client also handles the http request while the server is processing the request
     * Choices are volley and loopj
     * */
    private String client = "volley";

    /**
     * Keys are the names that load() looks up through the client field, which is "volley" by
     * default.
     */
    private HashMap<String, IOnlineClient> clients;

    /**
     * Error response in case of a server request has a HTTP status != 200
     */
    private ErrorResponse errorResponse;

    /**
     * Defaults to true. This class only stores the flag.
     */
    private boolean hideInternalErrors = true;

    /**
     * Get the error response passed to the handler by the selected client
     * @return Error Response
     */
    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    /**
     * Set the error response for this handler after receiving server response
     * @param errorResponse Error Response Object
     * @return Online Handler Instance
     */
    public SabianOnlineHandler setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
        return this;
    }

    /**
     * Get context passed to this object class initially
     * @return Application Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Return the form parameters, with the transaction ID attached for POST requests
     * @return Form Params for POST/GET/PUT request
     */
    public HashMap<String, String> getParams() {
        // This has a side effect: for POST with a live generator, it writes TransactionID into the
        // params map on every call. Calling it before generateTransaction therefore attaches the
        // previous ID, or an empty one.
        attachTransactionToParam();
        return params;
    }

    /**
     * Get Header parameters for a PUT/GET/POST request
     * @return Http Headers
     */
    public HashMap<String, String> getHeaders(){ return headers; }

    /**
     * Get parameters for the JSON body
     * @return JSON Body
     */
    public HashMap<String, Object> getBody(){ return body; }

    /**
     * Get file parameters for PUT/POST requests
     * @return Http File Parameters
     */
    public Map<String, FileParam> getFiles() {
        return files;
    }

    /**
     * Check whether the handler has a body
     * @return true if has body
     */
    public boolean hasBody() {
        // An empty map counts as no body.
        return body != null && body.size() > 0;
    }

    /**
     * Check whether the handler has a file to be send along with the request
     * @return true if has a file
     */
    public boolean hasFile() {
        // An empty map counts as no files.
        return files != null && files.size() > 0;
    }

    /**
     * Get the timeout of a request before which it must finish
     * @return Timeout for the request
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Get the maximum number of attempts this request can retry
     * while the server is processing it
     * @return Maximum number of times the request can retry
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Whether the request can cache or not
     * @return Should Cache this Request
     */
    public boolean isShouldCache() {
        return shouldCache;
    }

    /**
     * Return a non-null list of codes from a server that can be catered for
     * while retrying a request. For example, 500 internal server error
     * @return List of status codes that require a retry on the server
     */
    public int[] getValidRetryStatusCodes() {
        return validRetryStatusCodes;
    }

    /**
     * Constructor when a request has been made and the response is expected
     * @param context Application Context
     * @param url HTTP url
     * @param method HTTP Method
     */
    public SabianOnlineHandler(Context context, String url, Method method) {
        this.context = context;
        this.url = url;
        this.method = method;
        // Every constructor chains to this one, so every instance has its clients registered
        // before any load.
        registerClients();
    }

    /**
     * Get the url for this request
     * @return HTTP url
     */
    public String getUrl() {
        // The system property uwanjani.server (e.g. http://127.0.0.1:8089), when set, takes the
        // place of the scheme and host of every request URL.
        String server = System.getProperty("uwanjani.server");
        return server == null || server.isEmpty() || url == null ? url : url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", server);
    }

    /**
     * Set the HTTP Url of the request. This can overwrite any previous value
     * set in the constructor. This url is usually passed in the constructor
     * @param url HTTP or HTTPS(If supported) Url for an Api call
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Get the current specified HTTP method for the request
     * @return HTTP method
     */
    public Method getMethod() {
        return method;
    }

    /**
     * Set the http method used for the request
     * This method should be one of GET/POST/PUT
     * @param method HTTP Method
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setMethod(Method method) {
        this.method = method;
        return this;
    }

    /**
     * Get reference to callback method that handles when the server processes the request
     * this is an instance of OnRequestListener
     * @return OnRequestListener Instance
     */
    public OnRequestListener getOnRequestListener() {
        return onRequestListener;
    }

    /**
     * Class like the constructor. Provides a callback to handle request responses
     * @param context Application Context
     * @param method HTTP Method
     * @param onRequestListener Callback to handle events by server
     */
    public SabianOnlineHandler(Context context, String url, Method method, OnRequestListener onRequestListener) {
        // Delegates first so the clients are registered before the listener is stored.
        this(context, url, method);
        this.onRequestListener = onRequestListener;
    }

    /**
     * Class like the constructor. Provides a callback to handle request responses
     * @param context Application Context
     * @param onRequestListener Callback to handle events by server
     */
    public SabianOnlineHandler(Context context, String url, OnRequestListener onRequestListener) {
        // The method defaults to GET. post() and get() overwrite it anyway.
        this(context, url, Method.GET, onRequestListener);
    }

    /**
     * Directly set form parameters to a request. Use this if you have decided
     * to stray away from the get and post methods and desire a custom call
     * to the server
     * @param params Form Parameters
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setParams(HashMap<String, String> params) {
        // Replaces the whole map, so values added earlier through addParam are dropped. Null is
        // accepted because initGlobalParams recreates the map before loading.
        this.params = params;
        return this;
    }

    /**
     * Directly set headers to a request. Use this if you have decided
     * to stray away from the get and post methods and desire a custom call
     * to the server
     * @param headers Http Headers
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setHeaders(HashMap<String, String> headers) {
        // Replaces the whole map, including the default instance created at construction.
        this.headers = headers;
        return this;
    }

    /**
     * Directly set PUT/Post body to a request. Use this if you have decided
     * to stray away from the get and post methods and desire a custom call
     * to the server
     * @param body Http Request Body
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setBody(HashMap<String, Object> body) {
        this.body = body;
        return this;
    }

    /**
     * Directly set files to a request. Use this if you have decided
     * to stray away from the get and post methods and desire a custom call
     * to the server
     * @param files Files to be sent to the server
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setFiles(HashMap<String, FileParam> files) {
        this.files = files;
        return this;
    }

    /**
     * Adjust the timeout before a request stops waiting
     * See getTimeOut for default values
     * @param timeout Timeout to set for the request
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Sets a single parameter for the request. if one exists,
     * it overrides with the new one
     * @param key Name of the parameter
     * @param value Value of the parameter
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler addParam(String key, String value) {
        // Created lazily, so this works before any setParams call or after setParams(null).
        if ( params == null )
            params = new HashMap<>();

        params.put(key, value);
        return this;
    }

    /**
     * Sets a single header for the request
     * @param key Name of the header
     * @param value Value of the header
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler addHeader(String key, String value) {
        if ( headers == null )
            headers = new HashMap<>();

        headers.put(key, value);
        return this;
    }

    /**
     * Set a listener for handling the http response after the server
     * is done processing the request
     * @param onRequestListener Callback instance
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setOnRequestListener(OnRequestListener onRequestListener) {
        this.onRequestListener = onRequestListener;
        return this;
    }

    /**
     * Whether to cache th request.
     * This should work for GET requests. POST requests cannot be cached
     * @param shouldCache boolean
     * @return returns a pointer to the current handler
     */
    public SabianOnlineHandler setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    /**
     * Register a response action to handle a server response
     * @param responseActions ResponseActions
     * @return Current Online Handler
     */
    public SabianOnlineHandler registerResponseActions(HashMap<String, IResponseAction> responseActions) {
        // Replaces any actions registered earlier one at a time.
        this.responseActions = responseActions;
        return this;
    }

    /**
     * Register a single action to handle a server response
     * @param key Name of the action to handle
     * @param responseAction Instance of a class handling the action
     * @return OnlineHandler instance where the action is being registered
     */
    public SabianOnlineHandler registerResponseAction(String key, IResponseAction responseAction) {
        if ( responseActions == null )
            responseActions = new HashMap<>();

        responseActions.put(key, responseAction);
        return this;
    }

    /**
     * Get a list of Actions that the server has specified and registered handlers for
     * @return List of potential handlers
     */
    public ArrayList<ResponseAction> getLoadedResponseActions() {
        // Returns null, not an empty list, when there is no error payload, no registered handlers,
        // or no actions in the payload. An empty list means the payload had actions but none
        // matched.
        if ( errorResponse == null )
            return null;

        if ( responseActions == null )
            return null;

        if ( errorResponse.actions == null )
            return null;

        ArrayList<ResponseAction> loadedResponseActions = new ArrayList<>();

        for ( ResponseAction responseAction : errorResponse.actions ) {
            // Server actions without a registered handler are silently dropped. A repeated action
            // appears once per occurrence.
            IResponseAction responseActionObj = responseActions.get(responseAction.action);
            if ( responseActionObj != null ) {
                // This mutates the objects inside errorResponse.actions. The returned list shares
                // those same objects.
                responseAction.responseAction = responseActionObj;
                loadedResponseActions.add(responseAction);
            }
        }

        return loadedResponseActions;
    }

    //A named file to be sent along with a request
    public static class FileParam{

        private String name;
        private File file;

        public FileParam(String name, File file){
            this.name = name;
            this.file = file;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }
    }

    /**
     * Callback interface that handles the http response and deals with the UI thread
     */
    public interface OnRequestListener {
        /**
         * A Listener for when the http client has binded the request header. Can be used to display
         * a progress dialog
         */
        public void onBeforeLoad();

        /**
         * Handles the events that needs to be called when a request fails
         * @param errorTitle This can be one of the titles for invalid url, server temporarily down etc.
         * @param errorMessage This is a brief description for the error. Such as no internet connection
         *                     Request timeout etc.
         */
        public void onErrorLoad(String errorTitle, String errorMessage, int statusCode);

        /**
         * Handles the success events after a http response is successful
         * @param response Response returned from the server
         */
        public void onSuccessLoad(String response);
    }

    /**
     * Start an asynchronous request with the selected client set to POST
     * The onRequestListener needs to be a non-null value thus defined
     */
    public void post() {
        // Sets POST before loading so that generateTransaction and attachTransactionToParam see
        // the right method.
        method = Method.POST;
        load();
    }

    /**
     * Start an asynchronous request with the selected client set to GET
     * The onRequestListener needs to be a non-null value thus defined
     */
    public void get() {
        // Overrides any method set through the constructor or setMethod.
        method = Method.GET;
        load();
    }

    /**
     * Register all the supported network clients by this handler
     * By default, volley is selected when the request is being executed
     * To use loopj, declare client to loopj. This method should be called
     * before any request is done.
     */
    private void registerClients() {
        // A fresh map and fresh client instances for each handler.
        clients = new HashMap<>();
        clients.put("volley", new VolleyOnlineClient());
        clients.put("loopj", new LoopJOnlineClient());
    }

    public static void registerGlobalParams(Context context, Map<String, String> params) {
        // Writes into the caller's map and overwrites any same-named keys with values read from
        // the device at call time.
        params.put("Device", NortatraSystem.getDeviceDetails());

        Map<String, String> versionInfo = NortatraSystem.getAppVersion(context);

        params.put("VersionInt", versionInfo.get("VersionCode"));
        params.put("VersionName", versionInfo.get("VersionName"));

        // User fields are added only when logged in. Otherwise apiToken, UserID and CompanyID keep
        // whatever the map already held.
        if ( NortatraHelper.isUserLoggedIn() ) {
            SabianUser user = NortatraHelper.getCurrentUser();
            params.put("apiToken", user.Token);
            params.put("UserID", String.valueOf(user.UserID));
            params.put("CompanyID", String.valueOf(user.companyID));
        }

        params.put("DeviceTime", NortatraSystem.getCurrentDateString());
        Map<String, Double> coords = NortatraLocationHelper.getCurrentCoordinates(context.getApplicationContext());

        // Location is optional. Both keys are omitted when no coordinates are available.
        if ( coords != null ) {
            params.put("Longitude", coords.get("longitude").toString());
            params.put("Latitude", coords.get("latitude").toString());
        }

        TimeZone timeZone = NortatraSystem.getCurrentTimeZone();
        // Uses TimeZone.getID, for example "Europe/London".
        if ( timeZone != null )
            params.put("Timezone", timeZone.getID());
    }

    public static void registerGlobalHeaders(Context context, Map<String, String> headers) {
        // Overwrites any Accept header the caller set.
        headers.put("Accept", "application/json");
    }

    private void initGlobalParams() {
        if ( params == null )
            params = new HashMap<>();

        if ( headers == null )
            headers = new HashMap<>();

        // Global values are added after the caller's params. On a key clash the global value wins,
        // so a caller-set "DeviceTime" is replaced.
        registerGlobalParams(context, params);
        registerGlobalHeaders(context, headers);
    }

    public void load(HashMap<String, String> params) {
        // Replaces the current params, including anything added through addParam.
        this.params = params;
        load();
    }

    public void load() {
        // Global params and headers must be filled before the client reads them from this handler.
        initGlobalParams();
        // Load using the selected client
        clients.get(client).load(this);
    }

    /**
     * Generate a unique string value based on the transaction ID
     * and save that as a local variable
     */
    public void generateTransaction() {
        // Only POST gets a transaction ID, and GET or PUT leave the generator untouched. The first
        // POST handler's context creates the shared generator, and later handlers reuse it.
        if ( method == Method.POST ) {
            if ( transactionGenerator == null )
                transactionGenerator = new TransactionGenerator(context);

            transactionGenerator.generateID();
        }
    }

    public void resetTransaction() {
        // Clearing the static field makes the next POST generateTransaction build a new generator.
        if ( method == Method.POST && transactionGenerator != null ) {
            transactionGenerator.reset();
            transactionGenerator = null;
        }
    }

    private void attachTransactionToParam() {
        // All four conditions must hold. Otherwise params are left unchanged.
        if ( params == null || transactionGenerator == null || !useTransactionGenerator || method != Method.POST )
            return;

        // Falls back to an empty string, so POST params always carry the TransactionID key once a
        // generator exists.
        String generatedID = "";
        if ( !SabianUtilities.IsStringEmpty(transactionGenerator.getGeneratedID()) )
            generatedID = transactionGenerator.getGeneratedID();

        params.put("TransactionID", generatedID);
        SabianUtilities.WriteLog("Attached transaction to online handler as " + generatedID);
    }

    public boolean isHideInternalErrors() {
        return hideInternalErrors;
    }

    public SabianOnlineHandler setHideInternalErrors(boolean hideInternalErrors) {
        this.hideInternalErrors = hideInternalErrors;
        return this;
    }

    /**
     * Turns an HTTP status and raw body into display text. The map keys are title, message,
     * stack_trace and inner_message. The last two stay null unless they are parsed from a JSON
     * body.
     */
    public static HashMap<String, String> getApiErrorResponse(int ErrorCode, byte[] errorResponse) {

        String title = "Server Error";
        String message = null;
        String stack_trace = null;
        String inner_message = null;

        SabianUtilities.WriteLog("API Error Code " + ErrorCode);

        // The 404, 301 and 405 branches ignore the body entirely.
        if ( ErrorCode == 404 ) {
            message = "Error sending your request. URL could not be found";
            title = "Not found";
        } else if ( ErrorCode == 301 ){
            //The server is temporarily down for maintenance or the server is not responding/turned off
            message = "Error sending request. Server might be temporarily down. Please try again later";
            title = "No response";
        } else if ( ErrorCode == 405 ) {
            message = "Invalid access to a method";
            title = "Invalid request method";
        } else if ( ErrorCode == 500 ) {
            message = "There seems to be a problem in the server";

            if ( errorResponse != null ) {
                // For 500, the body is appended as raw text and is not parsed as JSON.
                message = "There seems to be a problem in the server " + new String(errorResponse);

                SabianUtilities.WriteLog("Api Code 500 with message "  + message);
            }
        } else if ( errorResponse != null ) {
            // Any other status with a body is parsed as ErrorResponse JSON. The title stays
            // "Server Error" until parsing gets past the next lines.
            message = new String(errorResponse).trim();
            Gson gson = SabianUtilities.GetStandardGson();
            SabianUtilities.WriteLog(message);

            try {
                // Gson returns null for an empty body. The dereference below then throws into the
                // catch.
                ErrorResponse errorResponseObj = gson.fromJson(message, ErrorResponse.class);
                // If the payload has no "message" key, message becomes null and the method returns
                // null even though the title was set.
                message = errorResponseObj.message;

                title = "Error";

                if ( errorResponseObj.inner_message != null ) {
                    inner_message = errorResponseObj.inner_message;
                    SabianUtilities.WriteLog("API Error " + errorResponseObj.message + " " + errorResponseObj.inner_message);
                }

                if ( errorResponseObj.stack_trace != null ) {
                    stack_trace = errorResponseObj.stack_trace;
                    SabianUtilities.WriteLog("API Stack Trace " + errorResponseObj.stack_trace);
                }
            } catch ( Exception ex ) {
                // The raw response text is kept as the message when it cannot be parsed
                SabianUtilities.WriteLog("Could not retrieve error message from the request " + ex.getMessage());
                ex.printStackTrace();
            }
        } else {
            //This should rarely be the case though, since the api usually sends back error in the payload
            message = "Could not connect to the server";
            // Reached only for an unlisted status with no body.
            title = "No response";
        }

        //Check first if we have a message, before bothering to create a hashmap for this
        if ( message != null ) {
            HashMap<String, String> responseMap = new HashMap<>();
            responseMap.put("title", title);
            responseMap.put("message", message);
            responseMap.put("stack_trace", stack_trace);
            responseMap.put("inner_message", inner_message);

            return responseMap;
        }

        return null;
    }

    public static ErrorResponse getApiErrorResponseObject(int errorCode, byte[] errorResponse) {
        // Unlike getApiErrorResponse, this ignores errorCode. It returns null when there is no
        // body, the body is not valid JSON, or the body is empty.
        ErrorResponse responseObject = null;

        if ( errorResponse != null) {
            String message = new String(errorResponse).trim();
            Gson gson = SabianUtilities.GetStandardGson();
            SabianUtilities.WriteLog(message);
            try {
                responseObject = gson.fromJson(message, ErrorResponse.class);
            } catch ( Exception ex ) {
                responseObject = null;
            }
        }

        return responseObject;
    }
}
