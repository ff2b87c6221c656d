/*
 * Builds index-entity rows from the meta classes of a model rather than the entity table. It fills
 * the nine GetIndexEntities columns with the class id, its class definition id twice, a zero, the
 * aggregating parent class, three zero counts and the latest audit time.
 */
package MITI.server.services.search.impl.database.statement;

import MITI.server.services.repository.Repository;

import java.sql.SQLException;

/**
 * This class represents an implementation of methods responsible for the retrieval of the entities of the repository.
 * 
 */
public class GetRepoEntities extends GetIndexEntities
{
	public GetRepoEntities(int modelId, int objectId)
	{
		super(modelId, objectId);
	}	// GetRepoEntities
	
	/**
	 * Only classes with these definition ids are loaded.
	 */
	private static final int[] OBJECT_TYPES = {156, 157, 168, 352, 353, 308, 199, 310, 347, 338, 350, 212, 169, 31};
	private static final int[] LINK_TYPES = {890, 893, 395};
	
	@Override
	protected void buildSql() throws SQLException
	{
		String sql =
				"SELECT c.class_id, c.class_definition_id, c.class_definition_id, 0, l.from_class_id, 0, 0, 0, (SELECT MAX(a.time) FROM audit_event a WHERE a.model_id=c.model_id AND a.object_id=c.class_id GROUP BY a.model_id, a.object_id)" + 
				"\tFROM mir_meta_class c" + 
				"\t\tLEFT OUTER JOIN mir_meta_association l ON (l.to_model_id=c.model_id AND l.to_class_id=c.class_id AND l.is_aggregation=1)" + 
				"\tWHERE c.model_id=?";
		setInt(modelId);
		// A class must also be aggregated through one of the LINK_TYPES associations, unless it is
		// the repository root object.
		sql += " AND " + inList("c.class_definition_id", OBJECT_TYPES) + " AND (" + inList("l.association_definition_id", LINK_TYPES) + " OR c.class_id=" + Repository.ROOT.getObjectId() + ")";
		if (objectId != 0)
		{
			sql += " AND c.class_id=?";
			setInt(objectId);
		}
		setSql(sql);
	}	// buildSql
}
