package au.org.taldevio.slcs.client;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handling the certificate response from the SLCS server 
 *  
 */
class SLCSCertResponseHandler extends DefaultHandler {

	/** 
	 * Array to store cert's data:
	 * data[0] = status
	 * data[1] = subject
	 * data[2] = cert
	 */
	private String data[] = new String[3];
	private StringBuffer tmp;
	/**
	 * Index into data for the element being read; -1 means its text is not captured.
	 */
	private int pos = -1;

	/**
	 * Set position of each value from cert response
	 */
	public void startElement(String namespaceURI, String localName,
			String qualifiedName, Attributes atts) throws SAXException {
		// Every start tag resets the buffer, so only text after the most recent opening tag is
		// kept.
		tmp = new StringBuffer();
		if (localName.equals("Status")) {
			pos = 0;
		} else if (localName.equals("Subject")) {
			pos = 1;
		} else if (localName.equals("Certificate")) {
			pos = 2;
		}
	}

	/**
	 * Assign temporary buffer to a data element
	 */
	public void endElement(String namespaceURI, String localName,
			String qualifiedName) throws SAXException {
		// Text is stored only for captured elements. Resetting pos makes end tags of enclosing
		// elements ignored.
		if (pos > -1)
			data[pos] = tmp.toString();
		pos = -1;
	}

	/**
	 * Temporary buffer
	 */
	public void characters(char[] characters, int start, int length) {
		// The parser may deliver one element's text in several chunks, so each call appends.
		for (int i = start; i < (start + length); i++)
			tmp.append(characters[i]);
	}

	/**
	 * @return the SLCS certificate
	 */
	public String getCert() {
		return data[2];
	}

	/**
	 * @return the status message
	 */
	public String getStatus() {
		return data[0];
	}

	/**
	 * 
	 * @return subject of certificate
	 */
	public String getSubject() {
		return data[1];
	}
}
