/*
 * Stand-in for the desktopshibboleth library's IDP, which no package registry serves.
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

	public String toString() {
		return name;
	}
}
