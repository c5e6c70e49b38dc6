package au.org.taldevio.slcs.client;

/**
 * A certificate extension that the SLCS server asks the certificate request to carry.
 */
public class CertExtension {

	private String name;
	private String oid;
	private String critical;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getCritical() {
		return critical;
	}

	public void setCritical(String critical) {
		this.critical = critical;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
