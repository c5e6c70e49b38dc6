package au.org.taldevio.slcs.client;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CredentialStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The timeout ends the test if the helper thread never answers the box, which would otherwise
	 * leave slcsLogin blocked in the modal dialog.
	 */
	@Test(timeout = 120000)
	public void loginSavesTheCredentialOnlyWhenPasswdBoxGivesAPassword() throws Exception {
		File store = login("keypass");
		OpenSSLKey key = new BouncyCastleOpenSSLKey(new File(store, "userkey.pem").getPath());
		assertTrue(key.isEncrypted());
		key.decrypt("keypass");
		RSAPublicKey certKey = (RSAPublicKey) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream(new File(store, "usercert.pem"))).getPublicKey();
		assertEquals(certKey.getModulus(), ((RSAPrivateKey) key.getPrivateKey()).getModulus());
		assertEquals(0, login(null).list().length);
	}

	/**
	 * Logs in with credential.store set to a new folder, typing the password into the PasswdBox
	 * and pressing OK, or closing it where the password is null.
	 */
	private File login(final String password) throws Exception {
		// The helper is started before the login, because slcsLogin does not return until the box
		// is closed.
		new Thread() {
			public void run() {
				Window box = null;
				// Polls every open window until a PasswdBox is showing.
				while (box == null) {
					for (Window window : Window.getWindows()) {
						box = window instanceof PasswdBox && window.isShowing() ? window : box;
					}
				}
				// Closed before it enters its modal loop, the dialog would block for good.
				LockSupport.parkNanos(500000000);
				// Relies on PasswdBox's component order: index 1 is the password field and index 3
				// is the OK button.
				Component[] cells = ((PasswdBox) box).getContentPane().getComponents();
				if (password == null) {
					box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
				} else {
					((JPasswordField) cells[1]).setText(password);
					((JButton) cells[3]).doClick();
				}
			}
		}.start();
		File store = folder.newFolder();
		SLCSConfig.getInstance().prop.setProperty("credential.store", store.getPath());
		try {
			SLCSClient client = new SLCSClient();
			// Index 36 is the 37th line of /idps, that is "Example IdP 37".
			client.slcsLogin(client.getAvailableIDPs().get(36), "testuser", "testuser".toCharArray());
		} finally {
			// Removed again so that logins in other tests skip PasswdBox and write no files.
			SLCSConfig.getInstance().prop.remove("credential.store");
		}
		return store;
	}
}
