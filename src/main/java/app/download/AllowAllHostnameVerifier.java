package app.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
* Checks every hostname against the verifying certificate
* using the platform's default hostname verifier
*
* */

public final class AllowAllHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once when the class loads, so a default verifier installed later on
     * HttpsURLConnection is not picked up here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final AllowAllHostnameVerifier INSTANCE = new AllowAllHostnameVerifier();

    private AllowAllHostnameVerifier() {
    }

    /**
     * The value returned by FileDownloader.acceptHostname is ignored; the hostname check result
     * comes only from the platform verifier.
     */
    @Override
    public final boolean verify(String hostName, SSLSession session) {
        FileDownloader.acceptHostname(hostName, session);
        return PLATFORM_VERIFIER.verify(hostName, session);
    }
}
