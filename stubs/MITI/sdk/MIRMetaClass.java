// Stand-in for the model SDK's meta class: the attributes a class of objects has.
package MITI.sdk;

import java.util.Map;
import java.util.TreeMap;

public class MIRMetaClass
{
	private Map<Short, MIRMetaAttribute> attributes = new TreeMap<>();

	public MIRMetaClass(short... attributeIds)
	{
		for (short id : attributeIds)
			attributes.put(id, new MIRMetaAttribute(id));
	}

	/**
	 * Null when the class has no such attribute.
	 */
	public MIRMetaAttribute getAttributeByID(short id)
	{
		return attributes.get(id);
	}
}
