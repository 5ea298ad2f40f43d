/* Stand-in for com.zhy:okhttputils (not served by a registry): the members the app calls, on top of OkHttp 3. */
package com.zhy.http.okhttp.https;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

	public static class SSLParams {
		public SSLSocketFactory sSLSocketFactory;
		public X509TrustManager trustManager;
	}

	/**
	 * certificates: trusted server certificates (none: every server is trusted, for debug builds);
	 * bksFile/password: the client's key store, if any.
	 */
	public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
		try {
			X509TrustManager trustManager;
			if (certificates == null || certificates.length == 0) {
				trustManager = new X509TrustManager() {
					@Override
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					@Override
					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				};
			} else {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null);
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				for (int i = 0; i < certificates.length; i++) {
					keyStore.setCertificateEntry(Integer.toString(i), factory.generateCertificate(certificates[i]));
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keyStore);
				trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			}
			KeyManager[] keyManagers = null;
			if (bksFile != null && password != null) {
				KeyStore clientKeyStore = KeyStore.getInstance("BKS");
				clientKeyStore.load(bksFile, password.toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(clientKeyStore, password.toCharArray());
				keyManagers = kmf.getKeyManagers();
			}
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagers, new TrustManager[]{trustManager}, new SecureRandom());
			SSLParams params = new SSLParams();
			params.sSLSocketFactory = sslContext.getSocketFactory();
			params.trustManager = trustManager;
			return params;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
