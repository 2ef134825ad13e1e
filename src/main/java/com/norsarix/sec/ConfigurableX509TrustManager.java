/*
 * Wraps another X509TrustManager so that a chain it refuses can still pass when the bitmask given
 * at construction covers the reason. Both check methods ask the delegate first. Only on its
 * CertificateException do they hand the chain and exception to tolerate, which either returns
 * quietly, meaning accept, or rethrows the delegate's own exception. The host-mismatch bit is only
 * declared here and never read.
 */
package com.norsarix.sec;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Asks a delegate trust manager and tolerates its refusal as the trust flags allow:
 * 1 = a self-signed certificate, 2 = a host name mismatch (checked by the socket factories),
 * 4 = an expired or not yet valid certificate, 8 = any other untrusted chain. 0 is strict.
 */
public class ConfigurableX509TrustManager implements X509TrustManager {

    public static final short ACCEPT_SELF_SIGNED = 1;
    public static final short ACCEPT_HOST_MISMATCH = 2;
    public static final short ACCEPT_EXPIRED = 4;
    public static final short ACCEPT_UNTRUSTED = 8;

    private final X509TrustManager delegate;
    /**
     * Bits combine, e.g. 5 accepts both self-signed and expired chains; the value is read only in
     * tolerate.
     */
    private final short trustFlags;

    public ConfigurableX509TrustManager(X509TrustManager delegate, short trustFlags) {
        this.delegate = delegate;
        this.trustFlags = trustFlags;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client and server checks share tolerate, so the same flags apply in both directions.
        try {
            delegate.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            tolerate(chain, e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            tolerate(chain, e);
        }
    }

    /**
     * Tests run from widest to narrowest. Bit 8 accepts any refusal. Bit 4 accepts only the two
     * validity-date exceptions. Bit 1 accepts only a one-certificate chain, so a longer chain that
     * ends in a self-signed root does not qualify.
     */
    private void tolerate(X509Certificate[] chain, CertificateException e) throws CertificateException {
        if ((trustFlags & ACCEPT_UNTRUSTED) != 0) return;
        if ((e instanceof CertificateExpiredException || e instanceof CertificateNotYetValidException)
                && (trustFlags & ACCEPT_EXPIRED) != 0) return;
        // Only the subject and issuer names are compared, and the delegate's reason is not
        // consulted for this case.
        if ((trustFlags & ACCEPT_SELF_SIGNED) != 0 && chain != null && chain.length == 1
                && chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())) return;
        // The delegate's exception is rethrown unchanged, so callers see its original reason.
        throw e;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The flags do not change the issuer list, which comes straight from the delegate.
        return delegate.getAcceptedIssuers();
    }
}
