/*
 * Acts as both the proxy tool's holder and its HTTP proxy source for an SLCSProxyCreatorPanel.
 * Results arrive on the panel's worker thread and are queued, and createProxy waits on that queue.
 * The first test refuses an empty password, signs in, and then checks the preselected home IdP.
 * The second test routes requests through localhost:1 and expects the connection to fail.
 */
package au.org.taldevio.slcs.client;

import static org.junit.Assert.*;

import java.awt.Component;
import java.net.ConnectException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.globus.gsi.GlobusCredential;
import org.junit.Test;

import au.org.evravo.commonInterfaces.HttpProxyInfoHolder;
import au.org.evravo.commonInterfaces.ProxyCreatorHolder;
import au.org.evravo.commonInterfaces.ProxyCreatorPanel;

public class SLCSProxyCreatorPanelTest implements ProxyCreatorHolder, HttpProxyInfoHolder {

	private final ProxyCreatorPanel plugin = new SLCSProxyCreatorPanel();
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	/**
	 * Signs in as testuser through the panel; returns what reaches the holder.
	 */
	private Object createProxy(String password) throws Exception {
		plugin.setProxyCreatorHolder(this);
		// Indexes follow the panel's grid order: 3 is the username field, 5 is the password field
		// and 7 is the button.
		Component[] cells = plugin.getPanel().getComponents();
		((JTextField) cells[3]).setText("testuser");
		((JTextField) cells[5]).setText(password);
		((JButton) cells[7]).doClick();
		// Gives null if neither callback arrives within 60 seconds.
		return results.poll(60, TimeUnit.SECONDS);
	}

	@Test
	public void createsAProxyAtTheHomeIdPOrReportsTheFailure() throws Exception {
		assertEquals("Creating the proxy failed: Wrong username or password", createProxy(""));
		assertEquals("CN=testuser,OU=Example IdP 37,O=SLCS Stand-in",
				((GlobusCredential) createProxy("testuser")).getSubject());
		// Passes only where the home IdP in SLCSConfig names "Example IdP 37", because login uses
		// the preselected entry.
		assertEquals("Example IdP 37", plugin.getCurrentSettings().get(ProxyCreatorPanel.CURRENT_IDP_KEY));
	}

	@Test(expected = ConnectException.class)
	public void requestsGoThroughTheHostsHttpProxy() throws Exception {
		SLCSConfig config = SLCSConfig.getInstance();
		// Copies the four values below into the shared SLCSConfig.
		plugin.setHttpProxyInfoHolder(this);
		try {
			assertEquals("localhost 1 user pass", config.getProxyHost() + " " + config.getProxyPort()
					+ " " + config.getProxyUsername() + " " + config.getProxyPass());
			// Nothing listens on port 1.
			new SLCSClient().getAvailableIDPs();
		} finally {
			// Resets the singleton so later tests connect directly.
			config.setProxyHost(null);
			config.setProxyPort(-1);
			config.setProxyUsername(null);
			config.setProxyPassword(null);
		}
	}

	public void proxyCreated(GlobusCredential proxy) {
		results.add(proxy);
	}

	public void proxyCreationFailed(String error) {
		results.add(error);
	}

	public String getProxyServer() {
		return "localhost";
	}

	public int getProxyPort() {
		return 1;
	}

	public String getUsername() {
		return "user";
	}

	public char[] getPassword() {
		return "pass".toCharArray();
	}
}
