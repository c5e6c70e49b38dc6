/*
 * Checks the order in which SLCSConfig settles a value: setter first, then system property, then
 * properties file, then default. It calls the private loadPropertiesFile through reflection with a
 * file that does not exist, then fills prop by hand. The finally block puts back the original prop
 * and clears the setters and system properties, because the config is a shared singleton.
 */
package au.org.taldevio.slcs.client;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.Test;

public class SLCSConfigTest {

	@Test
	public void settingsComeFromSetterThenSystemPropertyThenFileThenDefault() throws Exception {
		SLCSConfig config = SLCSConfig.getInstance();
		Properties file = config.prop;
		Method load = SLCSConfig.class.getDeclaredMethod("loadPropertiesFile", String.class);
		load.setAccessible(true);
		try {
			load.invoke(config, "absent.properties");
			// With nothing loaded, the proxy port falls back to -1. -1 is also the value the
			// finally block resets it to.
			assertEquals(-1, config.getProxyPort());
			config.prop.setProperty("proxy.host", "file");
			config.prop.setProperty("proxy.port", "1");
			// "big" is not a number, so the key size falls back to 1024. "TRUE" still counts as
			// true for ssl.blindtrust.
			config.prop.setProperty("key.size", "big");
			config.prop.setProperty("ssl.blindtrust", "TRUE");
			assertEquals("file 1 1024 true", config.getProxyHost() + " " + config.getProxyPort()
					+ " " + config.getKeySize() + " " + config.isSSLBlindTrust());
			System.setProperty("proxyHost", "system");
			System.setProperty("proxyPort", "2");
			assertEquals("system 2", config.getProxyHost() + " " + config.getProxyPort());
			config.setProxyHost("setter");
			// A port of 0 from the setter wins over the system property's 2, so 0 is not treated
			// as unset.
			config.setProxyPort(0);
			assertEquals("setter 0", config.getProxyHost() + " " + config.getProxyPort());
		} finally {
			config.prop = file;
			config.setProxyHost(null);
			config.setProxyPort(-1);
			System.clearProperty("proxyHost");
			System.clearProperty("proxyPort");
		}
	}
}
