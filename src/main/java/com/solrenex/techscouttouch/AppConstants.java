package com.solrenex.techscouttouch;

import org.openapitools.client.api.DefaultApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AppConstants {

    // The cloud's address, without a trailing slash; the system property points it elsewhere.
    private static final String CLOUD_URL_PROPERTY = "techscout.cloud.url";
    private static final String DEFAULT_CLOUD_URL = "https://your-project-id.appspot.com";

    // Job dates keep their instant to the millisecond, so a date sent to the cloud reads back equal.
    private static final String CLOUD_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String CLOUD_TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

    // Set from sign-in listeners and read from background tasks.
    private static volatile String accessToken;

    public static String getCloudUrl() {
        return System.getProperty(CLOUD_URL_PROPERTY, DEFAULT_CLOUD_URL);
    }

    public static DefaultApi getApiServiceHandle() {
        return new DefaultApi(getCloudUrl(), accessToken);
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    // A new format on each call: SimpleDateFormat is not safe to share between threads.
    public static DateFormat getCloudDateFormat() {
        return utcFormat(CLOUD_DATE_PATTERN);
    }

    public static DateFormat getCloudTimestampFormat() {
        return utcFormat(CLOUD_TIMESTAMP_PATTERN);
    }

    private static DateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
