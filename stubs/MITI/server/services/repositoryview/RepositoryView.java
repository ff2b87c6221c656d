// Stand-in for the server's repository view: reads an object's name (attribute 174) and element type from
// the object cache.
package MITI.server.services.repositoryview;

import MITI.sdk.MIRMetaAttribute;
import MITI.sdk.MIRObject;
import MITI.sdk.mix.MIRObjectCache;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.mir.ObjectIdentifier;

public class RepositoryView
{
	private static final short NAME = 174;
	private MIRObjectCache cache;

	public RepositoryView(MIRObjectCache cache)
	{
		this.cache = cache;
	}

	/**
	 * Null when the object is not cached.
	 */
	public DisplayEntity getEntity(SessionHandle sessionId, ObjectIdentifier id)
	{
		MIRObject object = cache.getMirObject(id);
		if (object == null)
			return null;
		MIRMetaAttribute name = object.getMetaClass().getAttributeByID(NAME);
		return new DisplayEntity(name == null ? "" : name.getString(object, false), object.getElementType());
	}
}
