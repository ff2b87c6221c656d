package MITI.server.services.search.impl.database.statement;

import MITI.server.services.common.tag.TagStatus;

import java.sql.SQLException;

/**
 * This class represents the MIR access interface for the search services feature.
 * It includes SQL method calls responsible for retrieving custom properties to be later transformed to &amp; added in the Index.
 * 
 * @see IndexProperty
 */
public class GetModelExtraProperties extends GetIndexExtraProperties
{
	public GetModelExtraProperties(int modelId, int objectId)
	{
		super(modelId, objectId);
	}	// GetModelExtraProperties
	
	@Override
	protected void buildSql() throws SQLException
	{
		// Every branch returns object id, tag type, tag id, user id and text. User tags carry the
		// user and text, global tags carry neither, and rejected tags are left out. UNION ALL
		// keeps duplicates.
		String sql = "SELECT o.object_id, o.tag_type, o.tag_id, t.user_id, t.text FROM tag_model_object o INNER JOIN user_tag t ON (t.tag_id=o.tag_id AND t.tag_type=o.tag_type) WHERE o.model_id=? AND o.status!=" + TagStatus.REJECTED.ordinal();
		setInt(modelId);
		if (objectId != 0)
		{
			sql += " AND o.object_id=?";
			setInt(objectId);
		}
		sql += " UNION ALL SELECT o.object_id, o.tag_type, o.tag_id, NULL, NULL FROM tag_model_object o INNER JOIN global_tag t ON (t.tag_id=o.tag_id AND t.tag_type=o.tag_type) WHERE o.model_id=? AND o.status!=" + TagStatus.REJECTED.ordinal();
		setInt(modelId);
		if (objectId != 0)
		{
			sql += " AND o.object_id=?";
			setInt(objectId);
		}
		// Stewards appear as tag type -1, with the user group id in the tag id position.
		sql += " UNION ALL SELECT s.object_id, -1, s.user_group_id, NULL, NULL FROM stewards s WHERE s.model_id=?";
		setInt(modelId);
		if (objectId != 0)
		{
			sql += " AND s.object_id=?";
			setInt(objectId);
		}
		// This branch runs only when object 1 is in scope. It attaches to object 1 the values of
		// meta attributes 174 and 65 of classes linked to this model through association 395.
		if (objectId == 0 || objectId == 1)
		{
			sql += " UNION ALL" + 
					" SELECT 1, a.system_type, 0, NULL, a.val" + 
					"\tFROM mir_meta_association l" + 
					"\t\tINNER JOIN mir_meta_attribute a ON (a.model_id=l.from_model_id AND a.class_id=l.from_class_id)" + 
					"\tWHERE l.to_model_id=-1 AND l.to_class_id=? AND l.association_definition_id=395 AND a.attribute_definition_id IN (174,65)";
			// Each branch binds its own parameters in text order. This one binds the model id as
			// l.to_class_id.
			setInt(modelId);
		}
		setSql(sql);
	}	// buildSql
}
