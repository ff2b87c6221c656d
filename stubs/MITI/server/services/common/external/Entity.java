// Stand-in for the server's external entity: an object's id, name and entity type.
package MITI.server.services.common.external;

import MITI.server.services.common.mir.ObjectIdentifier;

public class Entity
{
	private ObjectIdentifier id;
	private String name;
	private int entityType;

	public ObjectIdentifier getId()
	{
		return id;
	}

	public void setId(ObjectIdentifier id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getEntityType()
	{
		return entityType;
	}

	public void setEntityType(int entityType)
	{
		this.entityType = entityType;
	}
}
