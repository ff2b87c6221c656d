/*
 * Loads, for one model, the relationships of system type 0 that end at an object in that model,
 * each paired with a content identifier found through a chain of entities and attributes. buildSql
 * binds the model id and, when objectId is non-zero, the object id. processRow turns each row into
 * an IndexRelationship holding a fixed type of 5 and a ContentIdentifier that combines a
 * root-model object id with a deserialized hash.
 */
package MITI.server.services.search.impl.database.statement;

import MITI.server.services.common.ids.ContentIdentifier;
import MITI.server.services.common.ids.HashId;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.repository.Repository;
import MITI.server.services.search.impl.lucene.IndexRelationship;
import MITI.util.database.ColumnDef;
import MITI.util.database.Query;
import MITI.util.database.Row;
import MITI.util.database.RowDef;

import java.sql.SQLException;
import java.util.Collection;

/**
 * This class represents an abstraction of relationships concerning index entities and mapped content.
 * 
 * @see IndexRelationship
 */
public class GetIndexRelationships extends Query<IndexRelationship>
{
	protected int modelId; 
	protected int objectId;
	public GetIndexRelationships(int modelId, int objectId)
	{
		this.modelId = modelId;
		this.objectId = objectId;
	}	// GetIndexRelationships
	
	/**
	 * Retrieve a collection of all available relationships that meet the input requirements
	 * @return a collection of relationships
	 */
	public Collection<IndexRelationship> getResults()
	{
		return results;
	}	// getResults()
	
	private static final RowDef ROW = new RowDef(new ColumnDef[]{ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.STRING});
	@Override
	protected RowDef getRowDefinition()
	{
		return ROW;
	}	// getRowDefinition
	
	@Override
	protected IndexRelationship processRow(Row row) throws SQLException
	{
		// Column 2 is an object id in the root model, not in modelId, and column 3 is the
		// serialized HashId.
		return new IndexRelationship(new ObjectIdentifier(modelId, row.getInt(0)), row.getInt(1), new ContentIdentifier(new ObjectIdentifier(Repository.ROOT.getModelId(), row.getInt(2)), HashId.deserialize(row.getString(3))));
	}	// processRow
	
	protected void buildSql() throws SQLException
	{
		// From the source entity f, attribute h supplies the hash text, and the parent entity c
		// reached through relationship p supplies attribute a, whose value util.toInteger turns
		// into the root object id.
		String sql =
				"SELECT r.dst_object_id, 5, util.toInteger(a.val), h.val" + 
				"\tFROM relationship r" + 
				"\t\tINNER JOIN entity f ON (f.model_id=r.src_model_id AND f.object_id=r.src_object_id AND f.system_type=2)" + 
				"\t\tINNER JOIN attribute h ON (h.model_id=f.model_id AND h.object_id=f.object_id AND h.system_type=6)" + 
				"\t\tINNER JOIN relationship p ON (p.dst_model_id=f.model_id AND p.dst_object_id=f.object_id AND p.system_type=1)" + 
				"\t\tINNER JOIN entity c ON (c.model_id=p.src_model_id AND c.object_id=p.src_object_id AND c.system_type=4)" + 
				"\t\tINNER JOIN attribute a ON (a.model_id=c.model_id AND a.object_id=c.object_id AND a.system_type=6)" + 
				"\tWHERE r.dst_model_id=? AND r.system_type=0";
		setInt(modelId);
		// An objectId of 0 means every relationship target in the model; the bind order must
		// follow the placeholder order.
		if (objectId != 0)
		{
			sql += " AND r.dst_object_id=?";
			setInt(objectId);
		}
		setSql(sql);
	}	// buildSql
}
