// Stand-in for the server's custom attribute definition: its id, path and data type.
package MITI.server.services.common.external;

public class CustomAttribute
{
	public enum DataType
	{
		STRING, INTEGER, ENUM, MULTI_ENUM, DATE, DATETIME, HTML
	}

	private int id;
	private String path;
	private DataType dataType;

	public CustomAttribute(int id, String path, DataType dataType)
	{
		this.id = id;
		this.path = path;
		this.dataType = dataType;
	}

	public int getId()
	{
		return id;
	}

	public String getPath()
	{
		return path;
	}

	public DataType getDataType()
	{
		return dataType;
	}
}
