// Stand-in for the server's page filter: a 1-based start offset, a page size and a sort order (1 = descending).
package MITI.server.services.common.filters;

public class Page
{
	public static final Page ALL = new Page(1, Integer.MAX_VALUE, 0);

	private int startOffset;
	private int pageSize;
	private int sortOrder;

	public Page(int startOffset, int pageSize, int sortOrder)
	{
		this.startOffset = startOffset;
		this.pageSize = pageSize;
		this.sortOrder = sortOrder;
	}

	public static Page first(int size)
	{
		return new Page(1, size, 0);
	}

	public int startOffset()
	{
		return startOffset;
	}

	/**
	 * Inclusive.
	 */
	public int endOffset()
	{
		return (int) Math.min(Integer.MAX_VALUE, (long) startOffset + pageSize - 1);
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}
}
