// Stand-in for the server's display entity: an object's name and type.
package MITI.server.services.repositoryview;

public class DisplayEntity
{
	private String name;
	private int type;

	public DisplayEntity(String name, int type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}
}
