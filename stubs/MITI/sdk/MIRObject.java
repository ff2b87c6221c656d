// Stand-in for the model SDK's object: an element type, a meta class, attribute values and the objects it
// contains.
package MITI.sdk;

import MITI.MIRException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MIRObject extends MIR_Object
{
	private short elementType;
	private MIRMetaClass metaClass;
	private Map<Short, String> values = new TreeMap<>();
	private List<MIRObject> contents = new ArrayList<>();

	public MIRObject(short elementType, MIRMetaClass metaClass)
	{
		this.elementType = elementType;
		this.metaClass = metaClass;
	}

	public short getElementType()
	{
		return elementType;
	}

	public MIRMetaClass getMetaClass()
	{
		return metaClass;
	}

	public MIRObject setValue(short attributeId, String value)
	{
		values.put(attributeId, value);
		return this;
	}

	String getValue(short attributeId)
	{
		return values.get(attributeId);
	}

	public MIRObject add(MIRObject object)
	{
		contents.add(object);
		return object;
	}

	/**
	 * Walks the containment tree: traverse, then pre_process, the contained objects and post_process.
	 */
	public void depthTraversal(MIRTraversalOperation operation) throws MIRException
	{
		if (!operation.traverse(this))
			return;
		operation.pre_process(this, true);
		for (MIRObject object : contents)
			object.depthTraversal(operation);
		operation.post_process(this);
	}
}
