/*
 * Read-only holder pairing a property's name and string value with the system and business type
 * codes it was recorded under. All values are set once in the constructor.
 */
package MITI.server.services.search.impl.lucene;

public class IndexProperty {
	private int systemType;
	private int businessType;
	private String name;
	private String value;
	
	public IndexProperty(int systemType, int businessType, String name, String value) {
		super();
		this.systemType = systemType;
		this.businessType = businessType;
		this.name = name;
		this.value = value;
	}

	public int getSystemType() {
		return systemType;
	}

	public int getBusinessType() {
		return businessType;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
