/*
 * Implements X509TrustManager by forwarding every client check, server check and accepted-issuer
 * request to a delegate found once per instance.
 */
package app.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks certificates against the platform's default trust store
public final class SystemTrustManager implements X509TrustManager {
  /**
   * Built by the field initialiser, so a failed lookup makes the constructor throw
   * IllegalStateException.
   */
  private final X509TrustManager delegate = defaultTrustManager();

  private static X509TrustManager defaultTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory fall back to the system default store.
      factory.init((KeyStore) null);
      // The first X509TrustManager among the factory's managers is used, and the others are
      // skipped.
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
    throw new IllegalStateException("No X509TrustManager available");
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    delegate.checkClientTrusted(chain, authType);
  }
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    delegate.checkServerTrusted(chain, authType);
  }
  public X509Certificate[] getAcceptedIssuers() { return (delegate.getAcceptedIssuers()); }
}
