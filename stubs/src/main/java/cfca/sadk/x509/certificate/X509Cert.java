// Stand-in for the CFCA SDK's X.509 certificate, read with the JDK's certificate factory (DER or
// PEM); it gives what the code asks of it.
package cfca.sadk.x509.certificate;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class X509Cert {

    private final X509Certificate certificate;

    public X509Cert(InputStream in) throws CertificateException {
        this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    /** The end of the certificate's validity. */
    public Date getNotAfter() {
        return certificate.getNotAfter();
    }
}
