package au.org.taldevio.slcs.client;

import static org.junit.Assert.*;

import java.net.ConnectException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.ietf.jgss.GSSCredential;
import org.junit.Test;

import au.edu.jaltevex.desktopshibboleth.idp.IDP;

/**
 * Runs against the stand-ins that stubs/start.sh starts.
 */
public class SLCSClientTest {

	private final SLCSClient client = new SLCSClient();
	private final SLCSConfig config = SLCSConfig.getInstance();

	@Test
	public void listsTheServersIdPs() throws Exception {
		List<IDP> idps = client.getAvailableIDPs();
		assertEquals(40, idps.size());
		assertEquals("Example IdP 37 at https://localhost:8443/idp/37", idps.get(36).getName()
				+ " at " + idps.get(36).getURL());
	}

	@Test
	public void loginStoresTheCertificateOnMyProxy() throws Exception {
		GSSCredential cred = client.slcsLogin(client.getAvailableIDPs().get(36), "testuser",
				"testuser".toCharArray());
		assertEquals("/CN=testuser/OU=Example IdP 37/O=SLCS Stand-in", cred.getName().toString());
		X509Certificate cert = ((GlobusGSSCredentialImpl) cred).getCertificateChain()[0];
		assertEquals("[true, false, true, false, false, false, false, false, false]",
				Arrays.toString(cert.getKeyUsage()));
		assertEquals("[[1, testuser@example.org]]", cert.getSubjectAlternativeNames().toString());
		MyProxyClient myProxy = new MyProxyClient();
		assertNotNull(myProxy.get(cred, new UsernamePasswordCredentials("testuser", "testuser")));
		assertNull(myProxy.get(cred, new UsernamePasswordCredentials("testuser", "wrongpass")));
	}

	@Test(expected = SLCSServerException.class)
	public void wrongPasswordEndsTheLogin() throws Exception {
		client.slcsLogin(client.getAvailableIDPs().get(0), "testuser", "wrongpass".toCharArray());
	}

	@Test(expected = IllegalArgumentException.class)
	public void storeTakesOnlyUsernameAndPassword() throws Exception {
		new MyProxyClient().store(null, null, new Credentials() {
		});
	}

	@Test
	public void requestsFollowTheSettingsAtTheTime() throws Exception {
		config.prop.setProperty("ssl.blindtrust", "false");
		try {
			client.getAvailableIDPs();
			fail("trusted the stand-in's certificate");
		} catch (SSLException e) {
		} finally {
			config.prop.setProperty("ssl.blindtrust", "true");
		}
		// Nothing listens on port 1, so a request through that proxy can't connect.
		config.setProxyHost("localhost");
		config.setProxyPort(1);
		try {
			client.getAvailableIDPs();
			fail("went round the proxy");
		} catch (ConnectException e) {
		} finally {
			config.setProxyHost(null);
			config.setProxyPort(-1);
		}
	}
}
