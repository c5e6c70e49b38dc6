package au.org.evravo.commonInterfaces;

import org.globus.gsi.GlobusCredential;

/**
 * Receives feedback about the creation of a proxy credential.
 *
 */

public interface ProxyCreatorHolder {
	
	/**
	 * Call this method to tell the holder that a a proxy was successfully created.
	 * 
	 * @param proxy The newly created proxy.
	 */
	public void proxyCreated(GlobusCredential proxy);

	
	/**
	 * Call this method to tell the holder, that creating a proxy failed.
	 *
	 * @param error A human readable error message.
	 */
	public void proxyCreationFailed(String error);
}
