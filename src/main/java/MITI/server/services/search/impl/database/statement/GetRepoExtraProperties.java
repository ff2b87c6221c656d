package MITI.server.services.search.impl.database.statement;

import MITI.server.services.common.tag.TagStatus;

import java.sql.SQLException;

/**
 * This class represents an implementation of methods used for the retrieval of extra properties that will later be added to a Search Index.
 * 
 * @see IndexProperty
 */
public class GetRepoExtraProperties extends GetIndexExtraProperties
{
	public GetRepoExtraProperties(int modelId, int objectId)
	{
		super(modelId, objectId);
	}	// GetRepoExtraProperties

	@Override
	protected void buildSql() throws SQLException
	{
		// These are the same three branches as the model variant, without the meta association
		// branch. Placeholders are bound in the order they appear in the text.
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
		// Stewards appear as tag type -1, with the user group id as the tag id.
		sql += " UNION ALL SELECT s.object_id, -1, s.user_group_id, NULL, NULL FROM stewards s WHERE s.model_id=?";
		setInt(modelId);
		if (objectId != 0)
		{
			sql += " AND s.object_id=?";
			setInt(objectId);
		}
		setSql(sql);
	}	// buildSql
}
