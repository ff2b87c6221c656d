// Stand-in for the server's grantee: a user or group with its name.
package MITI.server.services.authorization;

import MITI.server.services.common.mir.ObjectIdentifier;

public class Grantee
{
	private ObjectIdentifier id;
	private String name;

	public Grantee(ObjectIdentifier id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public ObjectIdentifier getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
