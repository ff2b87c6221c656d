// Stand-in for the utility library's output parameter: reads one column of a result row by its type.
package MITI.util.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Parameter
{
	private ColumnDef type;
	private int index;

	public Parameter(ColumnDef type, int index)
	{
		this.type = type;
		this.index = index;
	}

	/**
	 * Null for SQL NULL; a DATE as epoch millis.
	 */
	public Object getValue(ResultSet rs) throws SQLException
	{
		switch (type)
		{
		case INT:
			int value = rs.getInt(index);
			return rs.wasNull() ? null : value;
		case DATE:
			Timestamp time = rs.getTimestamp(index);
			return time == null ? null : time.getTime();
		default:
			return rs.getString(index);
		}
	}
}
