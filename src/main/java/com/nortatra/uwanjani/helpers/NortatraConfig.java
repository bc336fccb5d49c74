/*
 * Central compile-time settings for the app: REST endpoint addresses built by joining paths and
 * query strings onto MAIN_URL, realtime channel and event names, local and HTTP status codes,
 * upload and API-token parameters, and a storage file name. Every member is a public static final
 * constant, so the primitive and String values are inlined into the classes that use them, and
 * changing one means rebuilding those classes.
 */
package com.nortatra.uwanjani.helpers;

public class NortatraConfig {

    public static final boolean IS_DEV_MODE = false;

    // Site Url
    public static final String MAIN_URL = "https://apps.example/uwanjani/api/v1";

    // Login Url
    public static final String LOGIN_URL = NortatraConfig.MAIN_URL + "/login";

    // Pass Reset Url
    public static final String RESET_PASSWORD_URL = NortatraConfig.MAIN_URL + "/reset";

    // Orders Url
    public static final String ORDERS_URL = NortatraConfig.MAIN_URL + "/order";

    // Audits URL
    public static final String AUDITS_URL = NortatraConfig.MAIN_URL + "/audit";
    public static final String AUDIT_SURVEY_URL = NortatraConfig.MAIN_URL + "/audit?action=survey";

    // Outlets URL
    public static final String OUTLETS_URL = NortatraConfig.MAIN_URL + "/outlets";
    /**
     * These action variants already carry a query string, so callers that add more parameters must
     * join them with "&"; for example OUTLETS_CHECKIN_URL is MAIN_URL followed by
     * "/outlets?action=checkin".
     */
    public static final String OUTLETS_CHECKIN_URL = NortatraConfig.OUTLETS_URL + "?action=checkin";
    public static final String OUTLETS_CHECKOUT_URL = NortatraConfig.OUTLETS_URL + "?action=checkout";
    public static final String REGION_CHECKOUT_URL = NortatraConfig.OUTLETS_URL + "?action=regionCheckOut";
    /**
     * Resolves to the same string as OUTLETS_URL, so anything that tells a new-outlet request
     * apart from an outlets request must come from the request itself rather than from the
     * address.
     */
    public static final String NEW_OUTLET_URL = NortatraConfig.MAIN_URL + "/outlets";
    public static final String NEW_OUTLET_OPTIONS_URL = NortatraConfig.MAIN_URL + "/outlets?action=outletOptions";
    public static final String UPDATE_OUTLET_URL = NortatraConfig.OUTLETS_URL + "?action=update";

    // Products URL
    public static final String PRODUCTS_URL = NortatraConfig.MAIN_URL + "/products";

    // Reports Url
    public static final String REPORTS_URL = NortatraConfig.MAIN_URL + "/report";

    // Messaging Url
    public static final String MESSAGES_URL = NortatraConfig.MAIN_URL + "/messages";
    /**
     * Same address as MESSAGES_URL, just as AUDITS_SUMMARY_URL and NEW_AUDITS_URL both equal
     * AUDITS_URL and REPORTS_NEW_URL equals REPORTS_URL.
     */
    public static final String NEW_MESSAGE_URL = NortatraConfig.MESSAGES_URL;

    // Audit summary Url
    public static final String AUDITS_SUMMARY_URL = NortatraConfig.MAIN_URL + "/audit";
    public static final String NEW_AUDITS_URL = NortatraConfig.MAIN_URL + "/audit";

    // Syncing Url
    public static final String OFFLINE_SYNC_URL = NortatraConfig.MAIN_URL + "/sync";

    // Reports Url
    public static final String REPORTS_NEW_URL = NortatraConfig.MAIN_URL + "/report";

    // Admin Url
    public static final String ADMIN_MAIN_URL = NortatraConfig.MAIN_URL + "/admin";

    /**
     * Both report constants are the bare admin address; only the filter endpoints add a path, and
     * each filter variant then picks regions, outlets or users through the filter query parameter.
     */
    public static final String ADMIN_REPORTS_URL = NortatraConfig.ADMIN_MAIN_URL;
    public static final String ADMIN_REPORT_SINGLE_URL = NortatraConfig.ADMIN_MAIN_URL;
    public static final String ADMIN_FILTERS_URL = NortatraConfig.ADMIN_MAIN_URL + "/filters";
    public static final String ADMIN_FILTER_REGIONS = NortatraConfig.ADMIN_FILTERS_URL + "?filter=regions";
    public static final String ADMIN_FILTER_OUTLETS = NortatraConfig.ADMIN_FILTERS_URL + "?filter=outlets";
    public static final String ADMIN_FILTER_USERS = NortatraConfig.ADMIN_FILTERS_URL + "?filter=users";

    // System feedback emails
    public static final String[] FEEDBACK_EMAILS = new String[]{"support@helpdesk.example"};


    // Pusher Api Key
    public static final String PUSHER_API_KEY = "YOUR_PUSHER_API_KEY";
    public static final String PUSHER_CLUSTER = "ap2";
    public static final String EVENT_ROUTE_CHANGE = "event-route-changed";
    public static final String CHANNEL_ROUTE = "channel-routes";
    public static final String EVENT_ROUTE_NEW_MESSAGE = "event-route-new-message";
    public static final String CHANNEL_MESSAGE = "channel-messages";
    public static final String EVENT_NEW_MESSAGE = "event-new-message";
    public static final String EVENT_GLOBAL_NEW_MESSAGE = "event-global-new-message";

    // Server status codes
    public static final int STATUS_CODE_UNACCEPTABLE = 406;
    public static final int STATUS_CODE_FORBIDDEN = 403;
    /**
     * Negative values lie outside the HTTP status range, so they can mark a request that got no
     * reply (-1) or failed with an exception (-2) without clashing with a real server code such as
     * 403 or 406.
     */
    public static final int STATUS_CODE_NO_RESPONSE = -1;
    public static final int STATUS_CODE_EXCEPTION = -2;

    // Upload tunning parameters
    public static final int FILE_UPLOAD_TIMEOUT = 160000;
    public static final int UPLOAD_COMPRESS_QUALITY = 100;
    public static final int OFFLINE_UPLOAD_COMPRESS_QUALITY = 10;
    /**
     * API_TOKEN_HTTP_PARAM and GLOBAL_API_TOKEN_HTTP_PARAM hold only parameter names, while
     * GLOBAL_API_TOKEN holds the value paired with the second name.
     */
    public static final String API_TOKEN_HTTP_PARAM = "apiToken";
    public static final String GLOBAL_API_TOKEN = "YOUR_GLOBAL_API_TOKEN";
    public static final String GLOBAL_API_TOKEN_HTTP_PARAM = "globalApiKey";

    // Location checking parameters
    public static final boolean ALLOW_ALL_LOCATION_MODES = true;



    // Storage Configs
    public static final String SYNC_WRITE_DATA_FILE = "UwanjaniSync.txt";
}
