/*
 * Stand-in for the SLCS server and its 40 IdPs, on https://localhost:8443. IdP N (/idp/N) checks
 * HTTP Basic credentials against the users file and sends the client on to target with a one-time
 * assertion, which /login turns into a subject and a token for /certificate.
 * Arguments: the folder with ca.p12 and host.p12 (password stand-in); the users file.
 */
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.*;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.*;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.*;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

public class SLCSServer {

	static final String BASE = "https://localhost:8443";
	static final char[] PASSWORD = "stand-in".toCharArray();

	static final SecureRandom random = new SecureRandom();
	/** One-time assertions and tokens, each to its subject. */
	static final Map<String, String> secrets = new ConcurrentHashMap<>();
	static final Properties users = new Properties();
	static X509Certificate caCert;
	static PrivateKey caKey;

	/** An answer other than 200 OK: a redirect or an HTTP error. */
	static class Answer extends Exception {
		final int code;

		Answer(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		users.load(new FileReader(args[1]));
		KeyStore ca = keyStore(args[0] + "/ca.p12");
		caCert = (X509Certificate) ca.getCertificate("ca");
		caKey = (PrivateKey) ca.getKey("ca", PASSWORD);
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(keyStore(args[0] + "/host.p12"), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 8443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", SLCSServer::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			body = answer(exchange);
		} catch (Answer e) {
			code = e.code;
			body = e.getMessage();
		} catch (Exception e) {
			code = 500;
			body = e.toString();
		}
		byte[] bytes = (body + "\n").getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		if (path.equals("/idps")) {
			String list = "";
			for (int i = 1; i <= 40; i++) {
				list += BASE + "/idp/" + i + " Example IdP " + i + "\n";
			}
			return list.trim();
		}
		if (path.matches("/idp/\\d+") && Integer.parseInt(path.substring(5)) <= 40) {
			String[] user = new String(Base64.getDecoder().decode(String.valueOf(exchange
					.getRequestHeaders().getFirst("Authorization")).replace("Basic ", ""))).split(":", 2);
			if (user.length < 2 || !user[1].equals(users.getProperty(user[0]))) {
				throw new Answer(401, "Wrong username or password");
			}
			exchange.getResponseHeaders().set("Location", params.get("target") + "?assertion="
					+ secret("assertion", "CN=" + user[0] + ",OU=Example IdP " + path.substring(5) + ",O=SLCS Stand-in"));
			throw new Answer(302, "Signed in");
		}
		if (path.equals("/login")) {
			String subject = secrets.remove("assertion " + params.get("assertion"));
			if (subject == null) {
				throw new Answer(403, "Unknown or used assertion");
			}
			String user = subject.substring(3, subject.indexOf(','));
			return "<SLCSLoginResponse><Status>Success</Status>"
					+ "<AuthorizationToken>" + secret("token", subject) + "</AuthorizationToken>"
					+ "<CertificateRequest url=\"" + BASE + "/certificate\"><Subject>" + subject + "</Subject>"
					+ "<CertificateExtension name=\"KeyUsage\" oid=\"2.5.29.15\" critical=\"true\">"
					+ "DigitalSignature,KeyEncipherment</CertificateExtension>"
					+ "<CertificateExtension name=\"SubjectAltName\" oid=\"2.5.29.17\" critical=\"false\">"
					+ "email:" + user + "@example.org</CertificateExtension>"
					+ "</CertificateRequest></SLCSLoginResponse>";
		}
		if (path.equals("/certificate")) {
			params = params(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			return "<SLCSCertificateResponse><Status>Success</Status>"
					+ issue(secrets.remove("token " + params.get("AuthorizationToken")),
							params.get("CertificateSigningRequest"))
					+ "</SLCSCertificateResponse>";
		}
		throw new Answer(404, "Not found: " + path);
	}

	/** @return the Subject and Certificate elements for the request, which must be for subject */
	static String issue(String subject, String pem) throws Exception {
		if (subject == null) {
			throw new Answer(403, "Unknown or used authorization token");
		}
		JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(
				(PKCS10CertificationRequest) new PEMParser(new StringReader(pem)).readObject());
		if (!request.getSubject().equals(new X500Name(subject))) {
			throw new Answer(400, "The request is not for " + subject);
		}
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert,
				new BigInteger(64, random), new Date(now - 300000), new Date(now + 86400000),
				request.getSubject(), request.getPublicKey());
		for (Attribute attribute : request
				.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
			Extensions extensions = Extensions.getInstance(attribute.getAttrValues().getObjectAt(0));
			for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs()) {
				builder.addExtension(oid, extensions.getExtension(oid).isCritical(),
						extensions.getExtension(oid).getParsedValue());
			}
		}
		StringWriter cert = new StringWriter();
		PEMWriter writer = new PEMWriter(cert);
		writer.writeObject(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
		writer.close();
		return "<Subject>" + subject + "</Subject><Certificate>" + cert + "</Certificate>";
	}

	static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		return params;
	}

	/** @return a new secret of the kind, for the subject */
	static String secret(String kind, String subject) {
		String secret = new BigInteger(128, random).toString(16);
		secrets.put(kind + " " + secret, subject);
		return secret;
	}

	static KeyStore keyStore(String file) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(file), PASSWORD);
		return store;
	}
}
