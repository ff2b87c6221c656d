package MITI.server.services.search.impl.database.statement;

import MITI.server.services.repository.Repository;

import java.sql.SQLException;

/**
 * This class is responsible for the retrieval of Index Entities of configuration objects, along with their types,
 * the object they belong to and their last change time.
 */
public class GetConfigEntities extends GetIndexEntities
{
	public GetConfigEntities(int modelId, int objectId)
	{
		super(modelId, objectId);
	}	// GetConfigEntities

	@Override
	protected void buildSql() throws SQLException
	{
		// The select list must match the nine-column row definition of GetIndexEntities. The three
		// count columns are fixed zeros here, and the ninth column is the latest audit time of the
		// object, else of the related model, else of the configuration itself.
		StringBuilder sql = new StringBuilder(
				"SELECT e.object_id, e.entity_type, e.business_type, e.system_type, r.src_object_id, 0, 0, 0").
				append("\t\t,COALESCE((SELECT MAX(a.time) FROM audit_event a WHERE a.model_id=e.model_id AND a.object_id=e.object_id GROUP BY a.model_id, a.object_id),").
				append("\t\t\t(SELECT MAX(a.time) FROM relationship m INNER JOIN audit_event a ON (a.model_id=").
				append(Repository.ROOT.getModelId()).
				append(" AND a.object_id=m.dst_model_id) WHERE m.src_model_id=e.model_id AND m.src_object_id=e.object_id AND m.system_type=").
				append(2).
				append(" GROUP BY a.model_id, a.object_id),").
				append("\t\t\t(SELECT MAX(a.time) FROM audit_event a WHERE a.model_id=").
				append(Repository.ROOT.getModelId()).
				append(" AND a.object_id=e.model_id GROUP BY a.model_id, a.object_id)").
				append("\t\t)");

		sql.append("\tFROM entity e").
			append("\t\tLEFT OUTER JOIN relationship r ON (r.dst_model_id=e.model_id AND r.dst_object_id=e.object_id AND r.system_type=").
			append(1).
			append(" AND r.business_type is NOT NULL AND r.src_model_id=e.model_id)");

		sql.append("\tWHERE e.model_id=?");
		// Parameters are bound in placeholder order. An objectId of 0 selects every entity of the
		// model.
		setInt(modelId);
		if (objectId != 0)
		{
			sql.append(" AND e.object_id=?");
			setInt(objectId);
		}
		setSql(sql.toString());
	}	// buildSql
}
