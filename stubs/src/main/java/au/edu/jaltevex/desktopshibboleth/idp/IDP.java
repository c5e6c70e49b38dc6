/*
 * Stand-in for the desktopshibboleth library's IDP, which no package registry serves: an identity
 * provider's name and the URL where its users sign in.
 */
package au.edu.jaltevex.desktopshibboleth.idp;

public class IDP {

	private final String name;
	private final String url;

	public IDP(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}

	/**
	 * @return the name, as a list of IdPs shows it
	 */
	public String toString() {
		return name;
	}
}
