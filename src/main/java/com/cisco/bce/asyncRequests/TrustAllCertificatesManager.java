/*
 * X509 trust manager held by a CallHomeAsyncRequest. Client and server chains are judged against
 * the system's trusted certificates, because the factory is initialized with a null KeyStore. A
 * fresh factory and manager are looked up on every check, so no manager state is kept between
 * calls.
 */
package com.cisco.bce.asyncRequests;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllCertificatesManager implements X509TrustManager {

	final CallHomeAsyncRequest owner;

	TrustAllCertificatesManager(CallHomeAsyncRequest owner) {
		this.owner = owner;
	}

	// certificate checks are delegated to the platform's default trust manager
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		// Any setup failure is rethrown as CertificateException, so a check fails rather than
		// passes when no default manager is found.
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	/**
	 * Reports no accepted issuers. The chain checks above rely on the default manager's own trust
	 * store, not on this list.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

}
