package MITI.server.services.search.impl.database.statement;

import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.IndexProperty;
import MITI.util.database.ColumnDef;
import MITI.util.database.Query;
import MITI.util.database.Row;
import MITI.util.database.RowDef;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents an abstraction of queries retrieving extra properties (tags, stewards, ...)
 * to be added to a Search Index, grouped per parent entity.
 * 
 * @see IndexProperty
 */
public abstract class GetIndexExtraProperties extends Query<IndexProperty>
{
	protected int modelId; 
	protected int objectId;
	private int count;
	/**
	 * Properties are grouped per object in a sorted map. A later row for the same object is
	 * appended to that object's existing list.
	 */
	private TreeMap<ObjectIdentifier, Collection<IndexProperty>> results;
	
	public GetIndexExtraProperties(int modelId, int objectId)
	{
		this.modelId = modelId;
		this.objectId = objectId;
		results = new TreeMap<ObjectIdentifier, Collection<IndexProperty>>();
	}	// GetIndexExtraProperties

	
	/**
	 * Retrieve a mapping of all available custom properties that meet the input requirements divided per parent entity
	 * @return a mapping of properties per entity
	 */
	public Map<ObjectIdentifier, Collection<IndexProperty>> getResults()
	{
		return results;
	}	// getResults()
	
	
	private static final RowDef ROW = new RowDef(new ColumnDef[]{ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.STRING});
	@Override
	protected RowDef getRowDefinition()
	{
		return ROW;
	}	// getRowDefinition
	
	@Override
	protected int getNumResults()
	{
		// Rows are stored in the map and processRow returns null, so the number of rows read is
		// counted here.
		return count;
	}	// getNumResults
	

	@Override
	protected IndexProperty processRow(Row row) throws SQLException
	{
		ObjectIdentifier oid = new ObjectIdentifier(modelId, row.getInt(0));
		Collection<IndexProperty> c = results.get(oid);
		if (c == null)
		{
			c = new ArrayList<IndexProperty>();
			results.put(oid, c);
		}
		// A null value in column 3 becomes an empty string. Otherwise the integer is turned into
		// its decimal text.
		c.add(new IndexProperty(row.getInt(1), row.getInt(2), row.isNullValue(3) ? "" : String.valueOf(row.getInt(3)), row.getString(4)));
		count++;
		// The row has already been stored in the map.
		return null;
	}	// processRow
}
