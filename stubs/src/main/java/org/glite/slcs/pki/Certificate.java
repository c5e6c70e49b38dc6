/*
 * Stand-in for the gLite SLCS library's Certificate, which no package registry serves: the X.509
 * certificate that the SLCS server issues, read from and written as PEM through BouncyCastle.
 */
package org.glite.slcs.pki;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;

public class Certificate {

	private final X509Certificate cert;

	private Certificate(X509Certificate cert) {
		this.cert = cert;
	}

	/**
	 * Reads a PEM encoded certificate.
	 */
	public static Certificate readPEM(Reader reader) throws IOException, CertificateException {
		X509CertificateHolder holder = (X509CertificateHolder) new PEMParser(reader).readObject();
		return new Certificate(new JcaX509CertificateConverter().getCertificate(holder));
	}

	/**
	 * @return the certificate in PEM
	 */
	public String getPEM() {
		StringWriter out = new StringWriter();
		PEMWriter writer = new PEMWriter(out);
		try {
			writer.writeObject(cert);
			writer.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}
}
