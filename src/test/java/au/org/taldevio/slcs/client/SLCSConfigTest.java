package au.org.taldevio.slcs.client;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

public class SLCSConfigTest {

	private final SLCSConfig config = SLCSConfig.getInstance();

	@Test
	public void proxyComesFromSetterThenSystemPropertyThenFile() {
		Properties file = config.prop;
		config.prop = new Properties();
		try {
			assertNull(config.getProxyHost());
			assertEquals(-1, config.getProxyPort());
			config.prop.setProperty("proxy.host", "file");
			config.prop.setProperty("proxy.port", "1");
			assertEquals("file 1", config.getProxyHost() + " " + config.getProxyPort());
			System.setProperty("proxyHost", "system");
			System.setProperty("proxyPort", "2");
			assertEquals("system 2", config.getProxyHost() + " " + config.getProxyPort());
			config.setProxyHost("setter");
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

	@Test
	public void keySizeAndBlindTrustFallBack() {
		Properties file = config.prop;
		config.prop = new Properties();
		try {
			assertEquals(1024, config.getKeySize());
			assertFalse(config.isSSLBlindTrust());
			config.prop.setProperty("key.size", "big");
			config.prop.setProperty("ssl.blindtrust", "TRUE");
			assertEquals(1024, config.getKeySize());
			assertTrue(config.isSSLBlindTrust());
		} finally {
			config.prop = file;
		}
	}
}
