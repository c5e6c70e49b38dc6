package au.org.evravo.commonInterfaces;

/**
 * This class holds information about proxy credentials that might be used by the plugin.
 * 
 *
 */

public interface HttpProxyInfoHolder {
	
	/**
	 * 
	 * @return The URL of the proxy server.
	 */
	public String getProxyServer();

	/**
	 * 
	 * @return The port number of the proxy server.
	 */
	public int getProxyPort();

	
	/**
	 * 
	 * @return The username to authenticate to the proxy server (if necessary)
	 */
	public String getUsername();

	
	/**
	 * 
	 * @return The password to authenticate to the proxy server (if necessary).
	 */
	public char[] getPassword();
}
