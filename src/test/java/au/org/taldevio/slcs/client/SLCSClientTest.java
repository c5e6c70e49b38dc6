package au.org.taldevio.slcs.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.ietf.jgss.GSSCredential;
import org.junit.Test;

import au.edu.jaltevex.desktopshibboleth.idp.IDP;

/**
 * Logs in at the stand-ins that stubs/start.sh starts.
 */
public class SLCSClientTest {

	private final SLCSClient client = new SLCSClient();

	@Test
	public void listsTheServersIdPs() throws Exception {
		List<IDP> idps = client.getAvailableIDPs();
		// Each of the 40 lines splits at its first space: the URL comes before it and the name
		// after it.
		assertEquals(40, idps.size());
		assertEquals("Example IdP 37 at https://localhost:8443/idp/37", idps.get(36).getName()
				+ " at " + idps.get(36).getURL());
	}

	@Test
	public void loginStoresTheCertificateOnMyProxy() throws Exception {
		GSSCredential cred = client.slcsLogin(client.getAvailableIDPs().get(36), "testuser",
				"testuser".toCharArray());
		// The credential name is the subject from the login answer, written in slash form.
		assertEquals("/CN=testuser/OU=Example IdP 37/O=SLCS Stand-in", cred.getName().toString());
		X509Certificate cert = ((GlobusGSSCredentialImpl) cred).getCertificateChain()[0];
		// In getKeyUsage, index 0 is digitalSignature and index 2 is keyEncipherment. These are
		// the two bits that encode ORs together from "DigitalSignature,KeyEncipherment".
		assertEquals("[true, false, true, false, false, false, false, false, false]",
				Arrays.toString(cert.getKeyUsage()));
		assertEquals("[[1, testuser@example.org]]", cert.getSubjectAlternativeNames().toString());
		MyProxyClient myProxy = new MyProxyClient();
		assertNotNull(myProxy.get(cred, new UsernamePasswordCredentials("testuser", "testuser")));
		// Asking MyProxy with the wrong password gives null rather than an exception.
		assertNull(myProxy.get(cred, new UsernamePasswordCredentials("testuser", "wrongpass")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void storeTakesOnlyUsernameAndPassword() throws Exception {
		// An empty Credentials implementation is neither a username nor a password.
		new MyProxyClient().store(null, null, new Credentials() {
		});
	}

	@Test
	public void handlersReadTheAnswers() throws Exception {
		SlcsLoginResponseHandler login = new SlcsLoginResponseHandler();
		// The default namespace urn:x and the made-up root element show that the handlers match on
		// local names only.
		SLCSClient.parse(new ByteArrayInputStream(("<L xmlns=\"urn:x\"><Status>Success</Status>"
				+ "<AuthorizationToken>t</AuthorizationToken><CertificateRequest url=\"u\">"
				+ "<Subject>CN=a</Subject><CertificateExtension name=\"KeyUsage\" oid=\"2.5.29.15\""
				+ " critical=\"true\">DigitalSignature</CertificateExtension><CertificateExtension"
				+ " name=\"SubjectAltName\" oid=\"2.5.29.17\">email:a@b</CertificateExtension>"
				+ "</CertificateRequest></L>").getBytes()), login);
		String read = login.getStatus() + " " + login.getSession() + " " + login.getCertReqUrl()
				+ " " + login.getSubject();
		for (CertExtension ext : login.getExts()) {
			read += "; " + ext.getName() + " " + ext.getOid() + " " + ext.getCritical() + " " + ext.getValue();
		}
		// The second extension has no critical attribute, so it reads null.
		// createCertificateRequest turns that null into non-critical through Boolean.parseBoolean.
		assertEquals("Success t u CN=a; KeyUsage 2.5.29.15 true DigitalSignature; "
				+ "SubjectAltName 2.5.29.17 null email:a@b", read);

		SLCSCertResponseHandler cert = new SLCSCertResponseHandler();
		SLCSClient.parse(new ByteArrayInputStream(("<C><Status>Success</Status><Subject>CN=a</Subject>"
				+ "<Certificate>PEM</Certificate></C>").getBytes()), cert);
		assertEquals("Success CN=a PEM", cert.getStatus() + " " + cert.getSubject() + " " + cert.getCert());
	}
}
