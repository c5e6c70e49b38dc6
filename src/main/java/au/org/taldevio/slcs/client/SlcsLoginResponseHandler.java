/*
 * SAX handler that collects fields from an SLCS login response. startElement resets a shared text
 * buffer and picks a slot code in pos from the element name. It also reads url from
 * CertificateRequest, and name, oid and critical from each CertificateExtension. characters
 * appends text to the buffer, and endElement stores the buffer by slot and resets pos to -1. The
 * getters are read once parsing is done.
 */
package au.org.taldevio.slcs.client;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handling the authentication response from the SLCS server 
 *  
 */
public class SlcsLoginResponseHandler extends DefaultHandler {

	private String status;
	private String subject;
	private String certReqUrl;
	private List<CertExtension> exts = new ArrayList<CertExtension>();
	private StringBuffer tmp;
	/**
	 * -1 means no tracked element is open; 0 is status, 1 subject, 2 certificate request, 3
	 * extension and 4 authorization token.
	 */
	private int pos = -1;
	private String session;

	/**
	 * Set position of each value from cert response
	 */
	public void startElement(String namespaceURI, String localName,
			String qualifiedName, Attributes atts) throws SAXException {		
		// The buffer is renewed on every start tag, so a field keeps only the text after the last
		// opened element.
		tmp = new StringBuffer();

		if (localName.equals("Status")) {
			pos = 0;
		} else if (localName.equals("Subject")) {
			pos = 1;
		} else if (localName.equals("CertificateRequest")) {
			pos = 2;
			int attrNum = atts.getLength();
			for (int i = 0; i < attrNum; i++) {
				// Only the first attribute whose local name trims to url is kept.
				if (atts.getLocalName(i).trim().equals("url")) {
					certReqUrl = atts.getValue(i);
					break;
				}
			}
		} else if (localName.equals("CertificateExtension")) {
			pos = 3;
			CertExtension ext = new CertExtension();
			int attrNum = atts.getLength();
			for (int i = 0; i < attrNum; i++) {
				if (atts.getLocalName(i).trim().equals("name")) {
					ext.setName(atts.getValue(i));
				} else if (atts.getLocalName(i).trim().equals("oid")) {
					ext.setOid(atts.getValue(i));
				} else if (atts.getLocalName(i).trim().equals("critical")) {
					ext.setCritical(atts.getValue(i));
				}
			}
			// The extension is added now with its attributes, and its text value is filled in by
			// endElement.
			exts.add(ext);
		} else if (localName.equals("AuthorizationToken")) {
			pos = 4;
		}
	}

	/**
	 * Assign temporary buffer to a data element
	 */
	public void endElement(String namespaceURI, String localName,
			String qualifiedName) throws SAXException {
		// Slot 2 stores nothing here, so the certificate request keeps only its url attribute.
		if (pos > -1) {
			if (pos == 0) {
				this.status = tmp.toString();
			} else if (pos == 1) {
				this.subject = tmp.toString();
			} else if (pos == 3) {
				// The last added extension is the one opened by the matching CertificateExtension
				// tag.
				CertExtension ext = exts.get(exts.size() - 1);
				ext.setValue(tmp.toString());
			} else if (pos == 4) {
				this.session = tmp.toString();
			}
		}
		// Resetting pos means a parent's closing tag, seen after Status closes, overwrites no
		// field.
		pos = -1;
	}

	/**
	 * Temporary buffer
	 */
	public void characters(char[] characters, int start, int length) {
		for (int i = start; i < (start + length); i++)
			tmp.append(characters[i]);
	}

	public CertExtension[] getExts() {
		// Copies the list into a new array sized to the extension count, which is empty when no
		// extensions were seen.
		CertExtension[] cExts = new CertExtension[exts.size()];
		return exts.toArray(cExts);
	}

	public String getStatus() {
		return status;
	}

	public String getSubject() {
		return subject;
	}

	public String getCertReqUrl() {
		return certReqUrl;
	}

	public String getSession() {
		return session;
	}
}
