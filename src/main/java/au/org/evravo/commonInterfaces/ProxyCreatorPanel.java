package au.org.evravo.commonInterfaces;

import java.util.Map;

import javax.swing.JPanel;

/**
 * Implement this interface if your plugin has its own GUI. 
 * 
 * Make sure that the panel can be displayed when getPanel() is called.
 *
 */

public interface ProxyCreatorPanel {
	
	/**
	 * Key under which getCurrentSettings() reports the name of the current IdP. Its value may be
	 * null when no IdP has been selected or displayed yet.
	 */
	public static final String CURRENT_IDP_KEY = "currentIdp";
	
	/**
	 * 
	 * @return The JPanel containing the GUI of the plugin to integrate it
	 * into the main application.
	 */
	public JPanel getPanel();
	
	/**
	 * 
	 * @param holder The ProxyCreatorHolder to set to the plugin.
	 */
	public void setProxyCreatorHolder(ProxyCreatorHolder holder);
	
	/**
	 * 
	 * @param httpProxyInfoHolder The HttpProxyInfoHolder to set to the plugin.
	 */
	public void setHttpProxyInfoHolder(HttpProxyInfoHolder httpProxyInfoHolder);

	/**
	 * 
	 * @return A set of strings that can be stored later by the plugin in order
	 * to restore the settings the user made. The provided
	 * CURRENT_IDP_KEY has to be set in the Map containing the name of
	 * the current IdP. It may be null, if no IdP was selected or displayed yet.
	 */
	public Map<String, String> getCurrentSettings();
}
