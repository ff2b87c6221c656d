package MITI.server.services.search.impl.database.statement;

import MITI.server.services.search.impl.lucene.SearchIndexWriter;

import java.sql.SQLException;

/**
 * This class represents an implementation of methods used for the retrieval of repository properties.
 * 
 * @see IndexProperty
 */
public class GetRepoProperties extends GetIndexProperties
{
	public GetRepoProperties(SearchIndexWriter writer, int modelId, int objectId)
	{
		super(writer, modelId, objectId);
	}	// GetRepoProperties
	
	@Override
	protected void buildSql() throws SQLException
	{
		// An empty name column keeps the five-column shape. The attribute definition id takes the
		// business type position.
		String sql = "SELECT a.class_id, a.system_type, a.attribute_definition_id, '', a.val" +
				"\tFROM mir_meta_attribute a" +
				"\tWHERE a.model_id=?";
		setInt(modelId);
		if (objectId != 0)
		{
			sql += " AND a.class_id=?";
			setInt(objectId);
		}
		// Descending class order keeps each class's attributes together, as the grouping in
		// GetIndexProperties requires.
		sql += " ORDER BY a.model_id, a.class_id DESC";
		setSql(sql);
	}	// buildSql
}
