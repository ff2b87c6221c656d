/*
 * Read-only holder for one indexed object's identifier, type codes, parent, social counts and
 * modification time. The three counts are not exposed directly; they are folded into a single
 * ranking boost.
 */
package MITI.server.services.search.impl.lucene;

import MITI.server.services.common.mir.ObjectIdentifier;

public class IndexEntity {
	private ObjectIdentifier id;
	private int entityType;
	private int businessType;
	private int systemType;
	private ObjectIdentifier parentId;
	private int certificationCount;
	private int endorsementCount;
	private int warningCount;
	private long lastModifiedDate;
	public IndexEntity(ObjectIdentifier id, int entityType, int businessType, int systemType, ObjectIdentifier parentId,
			int certificationCount, int endorsementCount, int warningCount, long lastModifiedDate) {
		super();
		this.id = id;
		this.entityType = entityType;
		this.businessType = businessType;
		this.systemType = systemType;
		this.parentId = parentId;
		this.certificationCount = certificationCount;
		this.endorsementCount = endorsementCount;
		this.warningCount = warningCount;
		this.lastModifiedDate = lastModifiedDate;
	}
	public ObjectIdentifier getId() {
		return id;
	}
	public int getEntityType() {
		return entityType;
	}
	public int getBusinessType() {
		return businessType;
	}
	public int getSystemType() {
		return systemType;
	}
	public ObjectIdentifier getParentId() {
		return parentId;
	}
	public int getBoost() {
		// Each certification weighs five, each endorsement one, and warnings add nothing. For
		// example, 2 certifications and 3 endorsements give 13 whatever the warning count.
		return 5 * certificationCount + endorsementCount + 0 * warningCount;
	}
	public long getLastModifiedDate() {
		return lastModifiedDate;
	}
	
	
	

}
