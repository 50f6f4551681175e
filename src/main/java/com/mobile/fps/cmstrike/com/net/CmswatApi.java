package com.mobile.fps.cmstrike.com.net;

/**
 * Names of resources that the code looks up by name.
 */
public class CmswatApi {
    /**
     * The mipmap shown behind the video and update screen.
     */
    public static final String APP_LOADING = "app_loading";
    /**
     * The string that holds the country type, which picks the server IP for a retry.
     */
    public static final String APP_COUNTRY_TYPE = "COUNTRY_TYPE";
}
