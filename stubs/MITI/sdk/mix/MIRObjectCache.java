// Stand-in for the model SDK's object cache: maps object identifiers to loaded objects and back.
package MITI.sdk.mix;

import MITI.sdk.MIRObject;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

public class MIRObjectCache
{
	private Map<ObjectIdentifier, MIRObject> objects = new TreeMap<>();
	private Map<MIRObject, ObjectIdentifier> identifiers = new IdentityHashMap<>();

	public void put(ObjectIdentifier id, MIRObject object)
	{
		objects.put(id, object);
		identifiers.put(object, id);
	}

	public MIRObject getMirObject(ObjectIdentifier id)
	{
		return objects.get(id);
	}

	public ObjectIdentifier getObjectIdentifier(MIRObject object)
	{
		return identifiers.get(object);
	}
}
