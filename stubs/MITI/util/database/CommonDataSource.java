// Stand-in for the utility library's data source base: runs a Query on a connection of its own and hands
// SQL errors to handle.
package MITI.util.database;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class CommonDataSource<E extends Exception>
{
	protected MIRDataSource ds;

	public CommonDataSource(MIRDataSource ds, Class<E> exceptionClass)
	{
		this.ds = ds;
	}

	public MIRDataSource getMIRDataSource()
	{
		return ds;
	}

	public void executeStatement(Query<?> query) throws E
	{
		try (Connection connection = ds.getConnection())
		{
			query.execute(this, connection);
		}
		catch (SQLException e)
		{
			handle(e);
		}
	}

	protected abstract void handle(SQLException e) throws E;
}
