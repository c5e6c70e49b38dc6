/*
 * Builds a Swing form of IdP list, username, password and a "Create proxy" button, and hands the
 * signed-in result to the proxy tool. The button starts a new thread that runs
 * SLCSClient.slcsLogin, then passes the credential to the ProxyCreatorHolder as a
 * GlobusCredential, or passes the error text. setHttpProxyInfoHolder writes the host's HTTP proxy
 * into the shared SLCSConfig, which every later request reads. setProxyCreatorHolder has to come
 * before the button is pressed, because the worker thread calls holder directly.
 */
package au.org.taldevio.slcs.client;

import au.edu.jaltevex.desktopshibboleth.gui.SpringUtilities;
import au.edu.jaltevex.desktopshibboleth.idp.IDP;
import au.org.evravo.commonInterfaces.HttpProxyInfoHolder;
import au.org.evravo.commonInterfaces.ProxyCreatorHolder;
import au.org.evravo.commonInterfaces.ProxyCreatorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.apache.log4j.Logger;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;

/**
 * The plug-in that the proxy tool loads: a panel to sign in at an IdP and create a proxy.
 */
public class SLCSProxyCreatorPanel implements ProxyCreatorPanel {

	private final SLCSClient client = new SLCSClient();
	private final JComboBox<IDP> idps = new JComboBox<IDP>();
	private JPanel panel;
	private ProxyCreatorHolder holder;

	public JPanel getPanel() {
		// The form is built once; later calls return the same panel, so the combo box is not
		// filled with the IdPs a second time.
		if (panel != null) {
			return panel;
		}
		try {
			for (IDP idp : client.getAvailableIDPs()) {
				idps.addItem(idp);
				// Matching is by exact name, and a later match replaces an earlier one. Where no
				// home IdP matches, the combo box keeps its own default selection.
				if (idp.getName().equals(SLCSConfig.getInstance().getHomeIdP())) {
					idps.setSelectedItem(idp);
				}
			}
		} catch (IOException | SLCSServerException e) {
			// The panel is still built with an empty list. Pressing the button then passes a null
			// IdP to slcsLogin, and the resulting failure reaches the holder through the catch
			// below.
			Logger.getLogger(this.getClass()).warn("Can't list the IdPs: " + e.getMessage());
		}
		final JTextField username = new JTextField(15);
		final JPasswordField password = new JPasswordField(15);
		JButton createBtn = new JButton("Create proxy");
		panel = new JPanel(new SpringLayout());
		panel.add(new JLabel("IdP:", JLabel.TRAILING));
		panel.add(idps);
		panel.add(new JLabel("Username:", JLabel.TRAILING));
		panel.add(username);
		panel.add(new JLabel("Password:", JLabel.TRAILING));
		panel.add(password);
		panel.add(new JLabel(""));
		panel.add(createBtn);
		createBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				final IDP idp = (IDP) idps.getSelectedItem();
				final String user = username.getText();
				// All three values are read here on the event thread, before the worker thread
				// starts.
				final char[] pass = password.getPassword();
				// The login takes a while, so it runs off the event thread.
				new Thread() {
					public void run() {
						try {
							GlobusGSSCredentialImpl cred = (GlobusGSSCredentialImpl) client
									.slcsLogin(idp, user, pass);
							holder.proxyCreated(new GlobusCredential(cred.getPrivateKey(),
									cred.getCertificateChain()));
						} catch (Throwable e) {
							holder.proxyCreationFailed("Creating the proxy failed: " + e.getMessage());
						}
					}
				}.start();
			}
		});
		// Four rows by two columns fits the eight components added above, in order. The components
		// sit at indexes 0 to 7, so the username field is 3, the password field is 5 and the
		// button is 7.
		SpringUtilities.makeCompactGrid(panel, 4, 2, 6, 6, 6, 6);
		return panel;
	}

	public void setProxyCreatorHolder(ProxyCreatorHolder holder) {
		this.holder = holder;
	}

	public void setHttpProxyInfoHolder(HttpProxyInfoHolder info) {
		SLCSConfig config = SLCSConfig.getInstance();
		config.setProxyHost(info.getProxyServer());
		config.setProxyPort(info.getProxyPort());
		config.setProxyUsername(info.getUsername());
		// A null password stays null, so no proxy password is set.
		config.setProxyPassword(info.getPassword() == null ? null : new String(info.getPassword()));
	}

	public Map<String, String> getCurrentSettings() {
		IDP idp = (IDP) idps.getSelectedItem();
		// singletonMap accepts a null value, so an empty list gives the key mapped to null.
		return Collections.singletonMap(CURRENT_IDP_KEY, idp == null ? null : idp.getName());
	}
}
