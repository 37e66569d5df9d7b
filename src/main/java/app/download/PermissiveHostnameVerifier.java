package app.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
* Checks every hostname against the verifying certificate
* using the platform's default hostname verifier
*
* */

public final class PermissiveHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once when the class loads, so a default verifier installed later on
     * HttpsURLConnection is not picked up here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final PermissiveHostnameVerifier INSTANCE = new PermissiveHostnameVerifier();

    private PermissiveHostnameVerifier() {
    }

    /**
     * FileDownloader.acceptHostname is called for its side effects only; its result never reaches
     * the caller, which gets the platform verifier's answer.
     */
    @Override
    public final boolean verify(String hostName, SSLSession session) {
        FileDownloader.acceptHostname(hostName, session);
        return PLATFORM_VERIFIER.verify(hostName, session);
    }
}
