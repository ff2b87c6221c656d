// Stand-in for the utility library's result row: values read in row definition order.
package MITI.util.database;

import java.util.ArrayList;
import java.util.List;

public class Row
{
	private List<Object> values = new ArrayList<>();

	public Row(RowDef rowDef)
	{
	}

	public void addValue(Object value)
	{
		values.add(value);
	}

	public boolean isNullValue(int index)
	{
		return values.get(index) == null;
	}

	/**
	 * 0 for NULL.
	 */
	public int getInt(int index)
	{
		return isNullValue(index) ? 0 : ((Number) values.get(index)).intValue();
	}

	public String getString(int index)
	{
		return (String) values.get(index);
	}

	/**
	 * Epoch millis, 0 for NULL.
	 */
	public long getDate(int index)
	{
		return isNullValue(index) ? 0 : (Long) values.get(index);
	}
}
