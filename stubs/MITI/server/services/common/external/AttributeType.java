// Stand-in for the server's attribute type: its id, system type and display name.
package MITI.server.services.common.external;

public class AttributeType
{
	private int id;
	private int systemType;
	private String displayName;

	public AttributeType(int id, int systemType, String displayName)
	{
		this.id = id;
		this.systemType = systemType;
		this.displayName = displayName;
	}

	public int getId()
	{
		return id;
	}

	public int getSystemType()
	{
		return systemType;
	}

	public String getDisplayName()
	{
		return displayName;
	}
}
