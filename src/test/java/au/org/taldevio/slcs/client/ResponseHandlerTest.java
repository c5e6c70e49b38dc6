package au.org.taldevio.slcs.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ResponseHandlerTest {

	@Test
	public void loginAnswerGivesEachExtensionItsOwnValue() throws Exception {
		SlcsLoginResponseHandler handler = new SlcsLoginResponseHandler();
		SLCSClient.parse(new ByteArrayInputStream(("<SLCSLoginResponse xmlns=\"urn:slcs\">"
				+ "<Status>Success</Status><AuthorizationToken>t0k</AuthorizationToken>"
				+ "<CertificateRequest url=\"https://slcs/cert\"><Subject>CN=a,O=b</Subject>"
				+ "<CertificateExtension name=\"KeyUsage\" oid=\"2.5.29.15\" critical=\"true\">"
				+ "DigitalSignature</CertificateExtension><CertificateExtension name=\"SubjectAltName\""
				+ " oid=\"2.5.29.17\">email:a@b.org</CertificateExtension></CertificateRequest>"
				+ "</SLCSLoginResponse>").getBytes()), handler);
		assertEquals("Success", handler.getStatus());
		assertEquals("t0k", handler.getSession());
		assertEquals("https://slcs/cert", handler.getCertReqUrl());
		assertEquals("CN=a,O=b", handler.getSubject());
		CertExtension[] exts = handler.getExts();
		assertEquals(2, exts.length);
		assertEquals("KeyUsage 2.5.29.15 true DigitalSignature", exts[0].getName() + " "
				+ exts[0].getOid() + " " + exts[0].getCritical() + " " + exts[0].getValue());
		assertEquals("SubjectAltName 2.5.29.17 null email:a@b.org", exts[1].getName() + " "
				+ exts[1].getOid() + " " + exts[1].getCritical() + " " + exts[1].getValue());
	}

	@Test
	public void certificateAnswer() throws Exception {
		SLCSCertResponseHandler handler = new SLCSCertResponseHandler();
		SLCSClient.parse(new ByteArrayInputStream(("<SLCSCertificateResponse><Status>Success</Status>"
				+ "<Subject>CN=a</Subject><Certificate>PEM</Certificate></SLCSCertificateResponse>")
				.getBytes()), handler);
		assertEquals("Success CN=a PEM", handler.getStatus() + " " + handler.getSubject() + " "
				+ handler.getCert());
	}
}
