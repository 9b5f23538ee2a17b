package com.fenvozo.stovesdk.feed.network;

/**
 * Hosts of the feed and community APIs; QosFeedSDK.initURL() sets them from the launching zone.
 */
public class App {

    /**
     * There is one fixed host per zone. The non-final fields below stay null until
     * QosFeedSDK.initURL() assigns them.
     */
    public static final String PLAY_STOVE_API_LIVE = "https://play-apis.gamesvc.example";
    public static final String PLAY_STOVE_API_SANDBOX = "https://sandbox-play-apis.gamesvc.example";
    public static final String PLAY_STOVE_API_QA = "https://qa-play-apis.gamesvc.example";
    public static final String PLAY_STOVE_API_DEV = "https://dev-play-apis.gamesvc.example";

    /** Feed API base, ending in "/v1/"; an action name is appended to it. */
    public static String QOS_API;
    public static String QOS_WEB_DOMAIN;
    public static String QOS_WEB_URL;
    public static String QOS_SEARCH_URL;
    /** Game-info API host, used for the character profile image upload. */
    public static String PLAY_STOVE_API;
}
