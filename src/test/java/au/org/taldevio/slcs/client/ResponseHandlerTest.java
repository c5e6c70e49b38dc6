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
		assertEquals("Success t0k https://slcs/cert CN=a,O=b", handler.getStatus() + " "
				+ handler.getSession() + " " + handler.getCertReqUrl() + " " + handler.getSubject());
		String exts = "";
		for (CertExtension ext : handler.getExts()) {
			exts += ext.getName() + " " + ext.getOid() + " " + ext.getCritical() + " " + ext.getValue() + ";";
		}
		assertEquals("KeyUsage 2.5.29.15 true DigitalSignature;SubjectAltName 2.5.29.17 null email:a@b.org;", exts);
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
