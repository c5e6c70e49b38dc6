package au.org.taldevio.slcs.client;

import au.edu.jaltevex.desktopshibboleth.idp.IDP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.glite.slcs.pki.Certificate;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.ietf.jgss.GSSCredential;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Client of the SLCS server: signs the user in at an IdP and gets a short-lived certificate.
 */
public class SLCSClient {

	static {
		// HTTPS connections follow ssl.blindtrust as it is when each one is opened.
		Protocol.registerProtocol("https", new Protocol("https",
				(ProtocolSocketFactory) new HttpsSocketFactory(), 443));
	}

	private SLCSConfig config = SLCSConfig.getInstance();

	private char[] passwd;

	/**
	 * @return the IdPs that the SLCS server lists, one a line: sign-in URL, a space, the name
	 */
	public List<IDP> getAvailableIDPs() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(execute(new GetMethod(
				config.getSLCSServer() + "/idps"), null), "UTF-8"));
		List<IDP> idps = new ArrayList<IDP>();
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			int space = line.indexOf(' ');
			idps.add(new IDP(line.substring(space + 1), line.substring(0, space)));
		}
		return idps;
	}

	/**
	 * Signs the user in at the IdP, gets a certificate for a new key pair and stores both on
	 * MyProxy under the user's username and password.
	 * 
	 * @return the credential stored on MyProxy
	 * @throws SLCSServerException
	 *             when a server answers with an HTTP error or a Status other than Success
	 */
	public GSSCredential slcsLogin(IDP idp, String username, char[] password) throws Exception {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username,
				new String(password));
		// The IdP sends the signed-in user on to the SLCS login with an assertion.
		SlcsLoginResponseHandler loginResponse = new SlcsLoginResponseHandler();
		parse(execute(new GetMethod(idp.getURL() + "?target=" + config.getSLCSServer() + "/login"),
				credentials), loginResponse);
		checkStatus(loginResponse.getStatus());

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(config.getKeySize());
		KeyPair keyPair = generator.generateKeyPair();
		PostMethod certRequest = new PostMethod(loginResponse.getCertReqUrl());
		certRequest.addParameter("AuthorizationToken", loginResponse.getSession());
		certRequest.addParameter("CertificateSigningRequest", createCertificateRequest(keyPair,
				loginResponse.getSubject(), loginResponse.getExts()));
		SLCSCertResponseHandler certResponse = new SLCSCertResponseHandler();
		parse(execute(certRequest, null), certResponse);
		checkStatus(certResponse.getStatus());
		Certificate cert = Certificate.readPEM(new StringReader(certResponse.getCert()));
		// Where credential.store is set, PasswdBox asks for the private key's password; when OK
		// hands one in, the certificate and the key, encrypted with it, are saved there.
		String store = config.getCredentialStore();
		if (store != null) {
			passwd = null;
			new PasswdBox(this).createAndShowGUI();
			if (passwd != null) {
				FileWriter certOut = new FileWriter(new File(store, "usercert.pem"));
				certOut.write(cert.getPEM());
				certOut.close();
				OpenSSLKey key = new BouncyCastleOpenSSLKey(keyPair.getPrivate());
				key.encrypt(new String(passwd));
				key.writeTo(new File(store, "userkey.pem").getPath());
			}
		}
		return new MyProxyClient().store(cert, keyPair.getPrivate(), credentials);
	}

	public void setPasswd(char[] passwd) {
		this.passwd = passwd;
	}

	/**
	 * Sends the request through SLCSConfig's HTTP proxy, with the credentials where given.
	 * 
	 * @return the body of the answer
	 */
	private InputStream execute(HttpMethod method, Credentials credentials) throws IOException {
		HttpClient client = new HttpClient();
		if (config.getProxyHost() != null) {
			client.getHostConfiguration().setProxy(config.getProxyHost(), config.getProxyPort());
			if (config.getProxyUsername() != null) {
				client.getState().setProxyCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(config.getProxyUsername(),
								config.getProxyPass()));
			}
		}
		if (credentials != null) {
			client.getState().setCredentials(AuthScope.ANY, credentials);
			client.getParams().setAuthenticationPreemptive(true);
		}
		if (client.executeMethod(method) != HttpStatus.SC_OK) {
			throw new SLCSServerException(method.getResponseBodyAsString().trim());
		}
		return method.getResponseBodyAsStream();
	}

	private static void checkStatus(String status) {
		if (!"Success".equals(status)) {
			throw new SLCSServerException("The SLCS server answered " + status);
		}
	}

	/**
	 * Reads an answer with a namespace aware parser: the handlers match on local names.
	 */
	static void parse(InputStream in, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(in, handler);
	}

	/**
	 * @return a PKCS#10 request in PEM for the subject and the key pair, asking for the extensions
	 */
	private static String createCertificateRequest(KeyPair keyPair, String subject,
			CertExtension[] exts) throws Exception {
		ExtensionsGenerator extensions = new ExtensionsGenerator();
		for (CertExtension ext : exts) {
			extensions.addExtension(new ASN1ObjectIdentifier(ext.getOid()),
					Boolean.parseBoolean(ext.getCritical()), encode(ext));
		}
		StringWriter out = new StringWriter();
		PEMWriter writer = new PEMWriter(out);
		writer.writeObject(new JcaPKCS10CertificationRequestBuilder(new X500Name(subject),
				keyPair.getPublic()).addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
				extensions.generate()).build(
				new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		writer.close();
		return out.toString();
	}

	/**
	 * Encodes a KeyUsage ("DigitalSignature,KeyEncipherment") or SubjectAltName ("email:a@b.org").
	 */
	private static ASN1Encodable encode(CertExtension ext) throws Exception {
		if (ext.getName().equals("KeyUsage")) {
			int bits = 0;
			for (String usage : ext.getValue().split(",")) {
				// Each is the name of a KeyUsage bit, capitalised.
				usage = usage.trim();
				bits |= KeyUsage.class.getField(
						Character.toLowerCase(usage.charAt(0)) + usage.substring(1)).getInt(null);
			}
			return new KeyUsage(bits);
		}
		if (ext.getName().equals("SubjectAltName") && ext.getValue().startsWith("email:")) {
			return new GeneralNames(new GeneralName(GeneralName.rfc822Name, ext.getValue()
					.substring("email:".length())));
		}
		throw new IllegalArgumentException("Unsupported certificate extension: " + ext.getName()
				+ " " + ext.getValue());
	}

	/**
	 * Opens HTTPS connections that trust any server while ssl.blindtrust is set.
	 */
	private static class HttpsSocketFactory extends SSLProtocolSocketFactory implements
			X509TrustManager {

		private SSLSocketFactory factory() throws IOException {
			if (!SLCSConfig.getInstance().isSSLBlindTrust()) {
				return (SSLSocketFactory) SSLSocketFactory.getDefault();
			}
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { this }, null);
				return context.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		public Socket createSocket(String host, int port) throws IOException {
			return factory().createSocket(host, port);
		}

		public Socket createSocket(String host, int port, InetAddress local, int localPort)
				throws IOException {
			return factory().createSocket(host, port, local, localPort);
		}

		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException {
			return factory().createSocket(socket, host, port, autoClose);
		}
	}
}
