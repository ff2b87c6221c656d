// Stand-in for the utility library's row definition: the column types of a result row, in order.
package MITI.util.database;

public class RowDef
{
	private ColumnDef[] columns;

	public RowDef(ColumnDef[] columns)
	{
		this.columns = columns;
	}

	public ColumnDef[] getColumns()
	{
		return columns;
	}
}
