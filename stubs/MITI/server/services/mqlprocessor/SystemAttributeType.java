// Stand-in for the server's system attribute types, found by display name.
package MITI.server.services.mqlprocessor;

public enum SystemAttributeType
{
	OBJECT_ID;

	/**
	 * "Object Id" gives OBJECT_ID; an unknown name gives null.
	 */
	public static SystemAttributeType fromName(String name)
	{
		for (SystemAttributeType type : values())
			if (type.name().replace('_', ' ').equalsIgnoreCase(name))
				return type;
		return null;
	}
}
