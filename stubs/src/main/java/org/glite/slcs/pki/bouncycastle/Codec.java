/*
 * Stand-in for the gLite SLCS library's Codec, which no package registry serves.
 */
package org.glite.slcs.pki.bouncycastle;

import java.io.IOException;
import java.io.StringWriter;
import java.security.PrivateKey;

import org.globus.gsi.bc.BouncyCastleOpenSSLKey;

public class Codec {

	/**
	 * @return the key in PKCS#1 PEM, the form that JGlobus reads in a credential
	 */
	public static String getPEMEncoded(PrivateKey key) {
		StringWriter out = new StringWriter();
		try {
			new BouncyCastleOpenSSLKey(key).writeTo(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}
}
