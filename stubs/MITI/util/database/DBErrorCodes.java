// Stand-in for the utility library's database error codes: SQL states of connection failures (class 08)
// and operator intervention (class 57) are fatal.
package MITI.util.database;

import java.sql.SQLException;

public class DBErrorCodes
{
	private String sqlState;

	public DBErrorCodes(String sqlState)
	{
		this.sqlState = sqlState;
	}

	public boolean isFatalError()
	{
		return sqlState != null && (sqlState.startsWith("08") || sqlState.startsWith("57"));
	}

	public static String getFatalErrorMsg(SQLException e)
	{
		return "Fatal database error (" + e.getSQLState() + "): " + e.getMessage();
	}
}
