// Stand-in for the utility library's string helpers.
package MITI.util;

import java.util.Collection;
import java.util.stream.Collectors;

public class StringUtil
{
	public static String join(Collection<?> items)
	{
		return join(items, ",");
	}

	public static String join(Collection<?> items, String separator)
	{
		return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}
}
