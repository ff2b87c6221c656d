/*
 * Builds the entity query for one model: the object, its types, its parent reached through the
 * relationship join, counts of three tag types, and a last-change time. The time is the object's
 * latest audit event, else the earliest non-empty date among the root-model meta attributes with
 * definitions 264 and 225 for this model. On PostgreSQL, a full-model load (objectId 0) is wrapped
 * in SET statements, and executeStatement then skips past the first SET to find the rows.
 */
package MITI.server.services.search.impl.database.statement;

import MITI.server.services.repository.Repository;
import MITI.util.database.MIRDataSource;

import java.sql.SQLException;

/**
 * This Class is responsible for the retrieval of Model Entities. Those fetched are from the `entity` table of the MIR,
 * along with their tag counts and last change time.
 */
public class GetModelEntities extends GetIndexEntities
{
	public GetModelEntities(int modelId, int objectId)
	{
		super(modelId, objectId);
	}	// GetModelEntities
	
	@Override
	protected void buildSql() throws SQLException
	{
		// The three subqueries fill the row's three count columns, for tag types -9, -7 and -8 in
		// that order.
		String sql =
				(objectId == 0 && db.getMIRDataSource().getDatabaseType() == MIRDataSource.DatabaseType.POSTGRESQL ? "SET enable_nestloop=off;" : "") +
				"SELECT e.object_id, e.entity_type, e.business_type, e.system_type, r.src_object_id" + 
				"\t\t,(SELECT COUNT(*) FROM tag_model_object t WHERE t.model_id=e.model_id AND t.object_id=e.object_id AND t.tag_type=" + (-9) + ")" + 
				"\t\t,(SELECT COUNT(*) FROM tag_model_object t WHERE t.model_id=e.model_id AND t.object_id=e.object_id AND t.tag_type=" + (-7) + ")" + 
				"\t\t,(SELECT COUNT(*) FROM tag_model_object t WHERE t.model_id=e.model_id AND t.object_id=e.object_id AND t.tag_type=" + (-8) + ")" + 
				"\t\t,COALESCE((SELECT MAX(a.time) FROM audit_event a WHERE a.model_id=e.model_id AND a.object_id=e.object_id GROUP BY a.model_id, a.object_id)," +
				"(SELECT MIN(util.toDate(a.val)) FROM mir_meta_attribute a WHERE a.model_id=" + Repository.ROOT.getModelId() + " AND a.class_id=e.model_id AND a.attribute_definition_id IN (" + 264 + "," + 225 + ") AND util.compare(a.val, '')<>0 GROUP BY a.model_id, a.class_id))";

		sql += "\tFROM entity e" + 
				"\t\tLEFT OUTER JOIN relationship r ON (r.dst_model_id=e.model_id AND r.dst_object_id=e.object_id" + 
				" AND r.system_type=" + 1 + " AND r.business_type is NOT NULL AND r.src_model_id=e.model_id)" + 
				"\tWHERE e.model_id=?";
		setInt(modelId);
		String sql0;
		if (objectId != 0)
		{
			sql0 = " AND e.object_id=?";
			setInt(objectId);
		}	
		else
		{
			// For a full-model load, rows with object_id 0 or below are dropped, and so are rows
			// whose entity_type is 0 and business_type is null.
			sql0 = " AND e.object_id>0 AND (e.entity_type!=" + 0 +
					" OR e.business_type IS NOT NULL)";
		}
		// This restores the setting switched off by the prefix added at the start of the
		// statement.
		if (objectId == 0 && db.getMIRDataSource().getDatabaseType() == MIRDataSource.DatabaseType.POSTGRESQL)
			sql0 += ";SET enable_nestloop=on;";
		sql += sql0;
		setSql(sql);
	}	// buildSql

	// the PostgreSQL variant starts with a SET statement, so the result set may come second
	@Override
	protected void executeStatement() throws SQLException
	{
		// execute returns false when the first result is an update count, as with the SET prefix;
		// getMoreResults then moves to the next result and returns true if that one is a
		// ResultSet.
		if (stmt.execute())
			rs = stmt.getResultSet();
		else if (stmt.getMoreResults())
			rs = stmt.getResultSet();
	}	// executeStatement
}
