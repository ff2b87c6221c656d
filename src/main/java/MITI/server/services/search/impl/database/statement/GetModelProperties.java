package MITI.server.services.search.impl.database.statement;

import MITI.server.services.search.impl.lucene.SearchIndexWriter;
import MITI.util.database.MIRDataSource;

import java.sql.SQLException;

/**
 * This class represents the MIR access interface for the search services feature.
 * It includes SQL method calls for retrieving model properties that would later be added to a Search Index.
 * 
 * @see IndexProperty
 */
public class GetModelProperties extends GetIndexProperties
{
	public GetModelProperties(SearchIndexWriter writer, int modelId, int objectId)
	{
		super(writer, modelId, objectId);
	}	// GetModelProperties
	
	@Override
	protected void buildSql() throws SQLException
	{
		boolean oracle = db.getMIRDataSource().getDatabaseType() == MIRDataSource.DatabaseType.ORACLE;
		// On Oracle, the hint asks for a descending index scan that fits the ORDER BY below.
		String sql = "SELECT " + (oracle ? "/*+ INDEX_DESC(a idx_att_ids) */ " : "") +
				"a.object_id" + 
				"\t\t,(CASE WHEN a.object_id=1 AND a.system_type IN (" + 1 + "," + 7 + ") THEN 0 ELSE a.system_type END) AS system_type" + 
				"\t\t, a.business_type" + 
				"\t\t, (CASE WHEN system_type=" + 3 + " THEN (SELECT e.object_name FROM entity e WHERE e.model_id=a.model_id AND e.object_id=a.business_type) ELSE NULL END) as name" +  
				"\t\t, a.val" + 
				"\tFROM attribute a" + 
				"\tWHERE a.model_id=?";
		setInt(modelId);
		if (objectId != 0)
		{
			sql += " AND a.object_id=?";
			setInt(objectId);
		}
		// Ordering by object keeps each object's rows together. GetIndexProperties flushes on
		// every change of object, so unsorted rows would split an object across several writer
		// calls.
		sql += " ORDER BY a.model_id, a.object_id DESC";
		setSql(sql);
	}	// buildSql
}
