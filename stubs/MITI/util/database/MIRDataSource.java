// Stand-in for the utility library's repository data source: a JDBC url, user and password.
package MITI.util.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MIRDataSource
{
	public enum DatabaseType
	{
		POSTGRESQL, ORACLE
	}

	private String url;
	private String user;
	private String password;

	public MIRDataSource(String url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Read from the url, e.g. jdbc:postgresql:...; null for another database.
	 */
	public DatabaseType getDatabaseType()
	{
		for (DatabaseType type : DatabaseType.values())
			if (url.startsWith("jdbc:" + type.name().toLowerCase() + ":"))
				return type;
		return null;
	}

	public Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection(url, user, password);
	}

	public DBErrorCodes getErrorCode(SQLException e)
	{
		return new DBErrorCodes(e.getSQLState());
	}
}
