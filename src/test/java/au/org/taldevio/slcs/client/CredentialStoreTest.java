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

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs a display (xvfb-run) for PasswdBox.
 */
public class CredentialStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loginSavesTheCredentialOnlyWhenPasswdBoxGivesAPassword() throws Exception {
		SLCSClient client = new SLCSClient();
		File store = folder.newFolder();
		SLCSConfig.getInstance().prop.setProperty("credential.store", store.getPath());
		try {
			answerPasswdBox("keypass");
			client.slcsLogin(client.getAvailableIDPs().get(36), "testuser", "testuser".toCharArray());
			OpenSSLKey key = new BouncyCastleOpenSSLKey(new File(store, "userkey.pem").getPath());
			assertTrue(key.isEncrypted());
			key.decrypt("keypass");
			RSAPublicKey certKey = (RSAPublicKey) CertificateFactory.getInstance("X.509")
					.generateCertificate(new FileInputStream(new File(store, "usercert.pem")))
					.getPublicKey();
			assertEquals(certKey.getModulus(), ((RSAPrivateKey) key.getPrivateKey()).getModulus());

			store = folder.newFolder();
			SLCSConfig.getInstance().prop.setProperty("credential.store", store.getPath());
			answerPasswdBox(null);
			client.slcsLogin(client.getAvailableIDPs().get(36), "testuser", "testuser".toCharArray());
			assertEquals(0, store.list().length);
		} finally {
			SLCSConfig.getInstance().prop.remove("credential.store");
		}
	}

	/**
	 * Types the password into the PasswdBox once it shows and presses OK, or closes the dialog
	 * where the password is null.
	 */
	private static void answerPasswdBox(final String password) {
		new Thread() {
			public void run() {
				Window box = null;
				while (box == null) {
					for (Window window : Window.getWindows()) {
						box = window instanceof PasswdBox && window.isShowing() ? window : box;
					}
				}
				Component[] cells = ((PasswdBox) box).getContentPane().getComponents();
				if (password == null) {
					box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
				} else {
					((JPasswordField) cells[1]).setText(password);
					((JButton) cells[3]).doClick();
				}
			}
		}.start();
	}
}
