// Stand-in for the utility library's database helpers.
package MITI.util.database;

public class DbUtil
{
	/**
	 * Null and close errors are ignored.
	 */
	public static void close(AutoCloseable resource)
	{
		try
		{
			if (resource != null)
				resource.close();
		}
		catch (Exception e)
		{
		}
	}
}
