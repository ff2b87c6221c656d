// Stand-in for the server's attribute identifier.
package MITI.server.services.common.mir;

public class AttributeIdentifier
{
	private int id;

	public AttributeIdentifier(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
