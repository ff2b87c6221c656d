// Stand-in for the utility library's column types.
package MITI.util.database;

public enum ColumnDef
{
	INT, STRING, DATE
}
