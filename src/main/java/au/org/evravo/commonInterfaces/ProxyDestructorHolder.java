package au.org.evravo.commonInterfaces;

/**
 * Implement this interface, if you want the holder of gridcredentials to be able to trigger the
 * destruction of proxy credentials.
 *
 */
public interface ProxyDestructorHolder {
	
	/**
	 * Lets the plugin trigger destruction of the holder's proxy credentials.
	 */
	public void destroyProxy();

}
