package MITI.server.services.search;

/**
 * The number of hits of one type or model.
 */
public class SearchStatistic
{
	private int id;
	private int count;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
}
