// Stand-in for the utility library's statement base: buildSql sets the text and binds its parameters in
// order; the rows are read by the row definition, column by column, and passed to processRow.
package MITI.util.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Query<T>
{
	protected CommonDataSource<?> db;
	protected PreparedStatement stmt;
	protected ResultSet rs;
	protected List<T> results = new ArrayList<>();
	private String sql;
	private List<Object> parameters = new ArrayList<>();

	protected abstract void buildSql() throws SQLException;

	protected abstract RowDef getRowDefinition();

	protected abstract T processRow(Row row) throws SQLException;

	protected void setInt(int value)
	{
		parameters.add(value);
	}

	protected void setSql(String sql)
	{
		this.sql = sql;
	}

	/**
	 * Gives "column IN (?,?,...)" and binds each value.
	 */
	protected String inList(String column, int[] values)
	{
		for (int value : values)
			parameters.add(value);
		return column + " IN (" + String.join(",", Collections.nCopies(values.length, "?")) + ")";
	}

	protected List<Parameter> getOutputParameters()
	{
		List<Parameter> list = new ArrayList<>();
		ColumnDef[] columns = getRowDefinition().getColumns();
		for (int i = 0; i < columns.length; i++)
			list.add(new Parameter(columns[i], i + 1));
		return list;
	}

	protected int getNumResults()
	{
		return results.size();
	}

	protected void executeStatement() throws SQLException
	{
		if (stmt.execute())
			rs = stmt.getResultSet();
	}

	/**
	 * execute closes the result set afterwards.
	 */
	protected void processResults() throws SQLException
	{
		List<Parameter> columns = getOutputParameters();
		while (rs != null && rs.next())
		{
			Row row = new Row(getRowDefinition());
			for (Parameter p : columns)
				row.addValue(p.getValue(rs));
			T result = processRow(row);
			if (result != null)
				results.add(result);
		}
	}

	void execute(CommonDataSource<?> db, Connection connection) throws SQLException
	{
		this.db = db;
		parameters.clear();
		buildSql();
		try
		{
			stmt = connection.prepareStatement(sql);
			for (int i = 0; i < parameters.size(); i++)
				stmt.setObject(i + 1, parameters.get(i));
			executeStatement();
			processResults();
		}
		finally
		{
			DbUtil.close(rs);
			DbUtil.close(stmt);
		}
	}
}
