/*
 * Streams property rows for indexed objects and hands them to a SearchIndexWriter one object at a
 * time, so the full result set is never held in memory at once. Subclasses supply the SQL;
 * processResults reads each row, groups rows with the same object id in column 0, and sends each
 * group to the writer as soon as the object id changes, plus once more at the end. processRow maps
 * columns 1 to 4 to an IndexProperty and counts it, and getNumResults reports that count.
 */
package MITI.server.services.search.impl.database.statement;

import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.IndexProperty;
import MITI.server.services.search.impl.lucene.SearchIndexWriter;
import MITI.util.database.ColumnDef;
import MITI.util.database.DbUtil;
import MITI.util.database.Parameter;
import MITI.util.database.Query;
import MITI.util.database.Row;
import MITI.util.database.RowDef;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the MIR access interface for the search services feature.
 * It retrieves the properties of indexed objects and passes them, grouped per object, to the search index writer.
 * 
 * @see IndexProperty
 */
public abstract class GetIndexProperties extends Query<IndexProperty>
{
	private SearchIndexWriter writer;
	protected int modelId;
	protected int objectId;
	/**
	 * Incremented once per row in processRow; getNumResults returns this instead of a result size,
	 * since results holds only one object's properties at a time.
	 */
	private int count;
	
	public GetIndexProperties(SearchIndexWriter writer, int modelId, int objectId)
	{
		this.writer = writer;
		this.modelId = modelId;
		this.objectId = objectId;
	}	// GetIndexProperties
	
	private static final RowDef ROW = new RowDef(new ColumnDef[]{ColumnDef.INT, ColumnDef.INT, ColumnDef.INT, ColumnDef.STRING, ColumnDef.STRING});
	@Override
	protected RowDef getRowDefinition()
	{
		return ROW;
	}	// getRowDefinition
	
	@Override
	protected int getNumResults()
	{
		return count;
	}	// getNumResults
	

	@Override
	protected void processResults() throws SQLException
	{
		try
		{
			// The list serves as the buffer for the current object and is cleared after each
			// flush, so afterwards it holds only the last object's properties.
			results = new ArrayList<IndexProperty>();
			if (rs == null || getOutputParameters().isEmpty())
				return;	// nothing

			// rows are ordered by object, so properties are flushed to the writer whenever the object changes
			ObjectIdentifier oid = null;
			RowDef rd = getRowDefinition();
			while (rs.next())
			{
				Row row = new Row(rd);
				// Each output parameter reads one column, in order, to fill the Row; the raw cast
				// adapts the parameter list's declared type.
				for (Parameter p : (List<Parameter>) (List) getOutputParameters())
					row.addValue(p.getValue(rs));
				
				int rowObjectId = row.getInt(0);
				// Rows for one object must be adjacent; the subclasses order by object id for
				// this. Example: object ids 9, 9, 4 make the first row set oid to 9, the third row
				// write object 9's two properties, clear the list and switch to 4, and the final
				// flush write object 4.
				if (oid == null)
					oid = new ObjectIdentifier(modelId, rowObjectId);
				else if (oid.getObjectId() != rowObjectId)
				{
					try
					{
						writer.index(oid, results);
					}
					catch (AuthenticationException | AuthorizationException | ServiceException e)
					{
						// Writer failures are wrapped so they leave through the method's
						// SQLException signature.
						throw new SQLException(e);
					}
					results.clear();
					oid = new ObjectIdentifier(modelId, rowObjectId);
				}
				
				IndexProperty result = processRow(row);
				if (result != null)
					results.add(result);
			}
			
			try
			{
				// oid stays null only when the result set had no rows, so an empty result never
				// calls the writer.
				if (oid != null)
					writer.index(oid, results);
			}
			catch (AuthenticationException | AuthorizationException | ServiceException e)
			{
				throw new SQLException(e);
			}			
		}
		finally
		{
			DbUtil.close(rs);
		}
	}	// processResults

	
	@Override
	protected IndexProperty processRow(Row row) throws SQLException
	{
		count++;
		return new IndexProperty(row.getInt(1), row.getInt(2), row.getString(3), row.getString(4));
	}	// processRow
}
