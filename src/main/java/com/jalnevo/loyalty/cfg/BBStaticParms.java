package com.jalnevo.loyalty.cfg;

public final class BBStaticParms {
    /**
     * Base URL for every request in BBApi. It ends with a slash, so paths are appended without a
     * leading one.
     */
    public static final String BBUZZY_SERVER_URL = "https://api.loyalty-backend.example/";
}
