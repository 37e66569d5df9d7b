/*
 * Checks certificate chains by passing each call to the platform's default X509 trust manager.
 * That manager is built once per instance from the system trust store. Client checks, server
 * checks and accepted issuers are all answered by that delegate, and a rejected chain raises its
 * CertificateException unchanged.
 */
package app.download;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Проверка сертификатов по системному хранилищу
public class TrustAllManager implements X509TrustManager {

	   private final X509TrustManager delegate;

	   /**
	    * The client argument is not read. The delegate is looked up anew for each instance.
	    */
	   public TrustAllManager(VkApiClient client) { this.delegate = systemTrustManager(); }

	   private static X509TrustManager systemTrustManager() {
		   try {
			   // Uses the platform's default algorithm, so the checks follow whatever trust rules
			   // the system applies.
			   TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			   // A null KeyStore tells the factory to load the system's default trusted
			   // certificates.
			   factory.init((KeyStore) null);
			   // The factory may return several managers. The first X509 one found is used.
			   for (TrustManager manager : factory.getTrustManagers()) {
				   if (manager instanceof X509TrustManager) {
					   return (X509TrustManager) manager;
				   }
			   }
		   } catch (GeneralSecurityException e) {
			   // A missing algorithm or a keystore failure turns into an unchecked exception, so
			   // the constructor fails instead of leaving a null delegate.
			   throw new IllegalStateException(e);
		   }
		   // Reached only when the factory offers no X509 manager.
		   throw new IllegalStateException("No X509TrustManager");
	   }

	   // Проверка системным хранилищем
	   @Override
	   public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException { delegate.checkClientTrusted(x509Certificates, s); }

	   // Проверка системным хранилищем
	   @Override
	   public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException { delegate.checkServerTrusted(x509Certificates, s); }

	   // Издатели из системного хранилища
	   @Override
	   public X509Certificate[] getAcceptedIssuers() { return delegate.getAcceptedIssuers(); }
}
