package MITI.server.services.search.impl.database.statement;

import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.IndexEntity;
import MITI.util.database.ColumnDef;
import MITI.util.database.Query;
import MITI.util.database.Row;
import MITI.util.database.RowDef;

import java.sql.SQLException;
import java.util.Collection;

/**
 * This class represents an abstraction of entities to be later retrieved for Searching purposes.
 * 
 * @see IndexEntity
 */
public abstract class GetIndexEntities extends Query<IndexEntity>
{
	protected int modelId; 
	protected int objectId;
	public GetIndexEntities(int modelId, int objectId)
	{
		this.modelId = modelId;
		this.objectId = objectId;
	}	// GetIndexEntities
	
	/**
	 * Retrieve a collection of all available entities that meet the input requirements
	 * @return a collection of entities
	 */
	public Collection<IndexEntity> getResults()
	{
		return results;
	}	// getResults()
	
	/**
	 * The column order is object id, entity type, business type, system type, parent object id,
	 * three counts and change date. Every subclass query must select these nine columns in this
	 * order.
	 */
	private static final RowDef ROW = new RowDef(new ColumnDef[]{ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.DATE});
	@Override
	protected RowDef getRowDefinition()
	{
		return ROW;
	}	// getRowDefinition
	
	@Override
	protected IndexEntity processRow(Row row) throws SQLException
	{
		// Both the object and its parent are built with this query's model id. The parent comes
		// from column 4, which may be null when the outer join finds no parent.
		return new IndexEntity(new ObjectIdentifier(modelId, row.getInt(0)),row.getInt(1), row.getInt(2), row.getInt(3), new ObjectIdentifier(modelId, row.getInt(4)), row.getInt(5), row.getInt(6), row.getInt(7), row.getDate(8));
	}	// processRow
}
