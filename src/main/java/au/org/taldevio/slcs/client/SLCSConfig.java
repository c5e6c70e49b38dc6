package au.org.taldevio.slcs.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * To read SLCS client's configuration, consisting of SLCS Server, MyProxy
 * Server, ... etc.
 * 
 */
public class SLCSConfig {

	/**
	 * Shared instance, created and loaded on the first getInstance() call.
	 */
	private static SLCSConfig me = null;
	Properties prop;
	private String proxyHost, proxyUser, proxyPass;
	/**
	 * -1 here, like null for the strings, means not set by a setter, so the getters fall through
	 * to system properties and then the file.
	 */
	private int proxyPort = -1;

	private SLCSConfig() {
		// Read settings from the file slcs-client.properties
		loadPropertiesFile("slcs-client.properties");
	}

	public static SLCSConfig getInstance() {
		if (me == null)
			me = new SLCSConfig();
		return me;
	}

	/**
	 * Load properties from file specified by resource.
	 * 
	 * @param resource
	 */
	private void loadPropertiesFile(String resource) {
		System.out.println(resource);
		InputStream in = this.getClass().getClassLoader()
				.getResourceAsStream(resource);
		prop = new Properties();
		// An IOException is only printed. Getters then return null for keys that were not read.
		try {
			if (in == null)
				throw new IOException(resource + " not found");
			prop.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * To read any value in the property file by setting its key.
	 * 
	 * @param key
	 *            is the searched key
	 * @return the value assigned for the key
	 */
	public String getValue(String key) {
		return prop.getProperty(key);
	}

	/**
	 * 
	 * @return the SLCS Server address
	 */
	public String getSLCSServer() {
		return prop.getProperty("slcs.server");
	}

	/**
	 * 
	 * @return the host name of MyProxy server
	 */
	public String getMyProxyHost() {
		return prop.getProperty("myproxy.host");
	}

	/**
	 * 
	 * @return the port of MyProxy server
	 */
	public int getMyProxyPort() {
		// Throws NumberFormatException if myproxy.port is missing or not an integer; the same
		// holds for myproxy.lifetime below.
		return Integer.valueOf(prop.getProperty("myproxy.port")).intValue();
	}

	/**
	 * 
	 * @return the lifetime of delegated credential on MyProxy
	 */
	public int getMyProxyLifetime() {
		return Integer.valueOf(prop.getProperty("myproxy.lifetime")).intValue();
	}

	/**
	 * Method to get Host proxy
	 * @return hostname
	 */
	public String getProxyHost() {
		// Precedence, shared by the four proxy getters: the setter value, then the system
		// property, then the properties file.
		if (proxyHost != null) {
			return proxyHost;
		}
		if (System.getProperty("proxyHost") != null) {
			return System.getProperty("proxyHost");
		}
		return prop.getProperty("proxy.host");
	}
	
	/**
	 * Method to get proxy port number 
	 * @return port number, or -1 if none is configured
	 */
	public int getProxyPort() {
		// Only a setter value of 0 or more overrides. A non-numeric system property or file value
		// throws NumberFormatException.
		if (proxyPort > -1){
			return proxyPort;
		}
		if (System.getProperty("proxyPort") != null) {
			return Integer.valueOf(System.getProperty("proxyPort"));
		}
		if (prop.getProperty("proxy.port") != null){
			return Integer.valueOf(prop.getProperty("proxy.port"));
		}
		return -1;
	}
	
	/**
	 * Method to get username proxy
	 * @return String username
	 */
	public String getProxyUsername() {
		if(proxyUser != null){
			return proxyUser;
		}
		if (System.getProperty("proxyUser") != null) {
			return System.getProperty("proxyUser");
		}
		return prop.getProperty("proxy.username");
	}

	/**
	 * Method to get password of user proxy
	 * @return String password
	 */
	public String getProxyPass() {
		if(proxyPass != null){
			return proxyPass;
		}
		if (System.getProperty("proxyPass") != null) {
			return System.getProperty("proxyPass");
		}
		return prop.getProperty("proxy.password");
	}
	
	/**
	 * Method to determine key size
	 * @return integer keySize
	 */
	public int getKeySize(){
		// Falls back to 1024 when key.size is missing or not an integer.
		int size = 1024; 
		try{
			size = Integer.parseInt(prop.getProperty("key.size"));
		}catch(Exception e){}
		return size;
	}
	
	/**
	 * @return the path to the credential store
	 */
	public String getCredentialStore() {
		return prop.getProperty("credential.store");
	}
	
	/**
	 * @return the user's home Identity Provider
	 */
	public String getHomeIdP() {
		return prop.getProperty("home.idp");
	}
	
	public boolean isSSLBlindTrust() {
		// Only the value "true", in any case, enables this; a missing key yields false.
		boolean trustall = true; 
		try {
			trustall = Boolean.parseBoolean(prop.getProperty("ssl.blindtrust"));
		} catch (Exception e) {}
		return trustall;
	}

	/**
	 * Setters change the shared instance, so they override system properties and the file for
	 * every later caller.
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyUsername(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPassword(String proxyPass) {
		this.proxyPass = proxyPass;
	}

}
