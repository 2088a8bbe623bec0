package com.jalnevo.loyalty.cfg;

public final class BBStaticParms {
    /**
     * Base URL for every request in BBApi. It ends with a slash, so paths are appended without a
     * leading one.
     */
    public static final String BBUZZY_SERVER_URL = "https://api.loyalty-backend.example/";

    /** With the system property "loyalty.server" set (e.g. "http://127.0.0.1:8765/"), it replaces url's "https://host/". */
    public static String serverUrl(String url) {
        String base = System.getProperty("loyalty.server");
        return base == null ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2) + 1);
    }
}
