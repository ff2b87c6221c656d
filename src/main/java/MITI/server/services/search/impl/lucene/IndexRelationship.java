/*
 * Read-only holder for one relationship to be indexed: an object identifier, a system type code
 * and the destination's content identifier, all fixed at construction.
 */
package MITI.server.services.search.impl.lucene;

import MITI.server.services.common.ids.ContentIdentifier;
import MITI.server.services.common.mir.ObjectIdentifier;

public class IndexRelationship {
	private ObjectIdentifier id;
	private int systemType;
	private ContentIdentifier dstId;
	public IndexRelationship(ObjectIdentifier id, int systemType, ContentIdentifier dstId) {
		super();
		this.id = id;
		this.systemType = systemType;
		this.dstId = dstId;
	}
	public ObjectIdentifier getId() {
		return id;
	}
	public int getSystemType() {
		return systemType;
	}
	public ContentIdentifier getDstId() {
		return dstId;
	}
}
