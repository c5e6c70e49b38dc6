/*
 * Declares two private methods whose bodies are empty and return without acting.
 */
package au.org.taldevio.slcs.client;

public class MessageParser {

	private void parseSLCSLoginResponse() throws Exception {
	}

	private void parseSLCSCertificateResponse() throws Exception {
	}
}
