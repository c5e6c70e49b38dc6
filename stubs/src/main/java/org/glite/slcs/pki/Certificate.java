/*
 * Stand-in for the gLite SLCS library's Certificate, which no package registry serves: an X.509
 * certificate read from and written as PEM.
 */
package org.glite.slcs.pki;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;

public class Certificate {

	private final X509CertificateHolder cert;

	private Certificate(X509CertificateHolder cert) {
		this.cert = cert;
	}

	public static Certificate readPEM(Reader reader) throws IOException {
		return new Certificate((X509CertificateHolder) new PEMParser(reader).readObject());
	}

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
