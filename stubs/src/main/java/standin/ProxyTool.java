/*
 * Stand-in for the proxy tool that loads the plug-in: prints the proxy it creates, or the error.
 */
package standin;

import au.org.evravo.commonInterfaces.*;
import au.org.taldevio.slcs.client.SLCSProxyCreatorPanel;
import javax.swing.JFrame;
import org.globus.gsi.GlobusCredential;

public class ProxyTool implements ProxyCreatorHolder, HttpProxyInfoHolder {

	final ProxyCreatorPanel plugin = new SLCSProxyCreatorPanel();

	public static void main(String[] args) {
		ProxyTool tool = new ProxyTool();
		tool.plugin.setHttpProxyInfoHolder(tool);
		tool.plugin.setProxyCreatorHolder(tool);
		JFrame frame = new JFrame("Proxy tool");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(tool.plugin.getPanel());
		frame.pack();
		frame.setVisible(true);
	}

	public void proxyCreated(GlobusCredential proxy) {
		System.out.println("Proxy for " + proxy.getSubject() + ", " + proxy.getTimeLeft()
				+ " s left; settings " + plugin.getCurrentSettings());
	}

	public void proxyCreationFailed(String error) {
		System.out.println(error);
	}

	public String getProxyServer() {
		return null;
	}

	public int getProxyPort() {
		return -1;
	}

	public String getUsername() {
		return null;
	}

	public char[] getPassword() {
		return null;
	}
}
