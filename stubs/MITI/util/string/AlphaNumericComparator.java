// Stand-in for the utility library's natural order: runs of digits compare as numbers, the rest as text.
package MITI.util.string;

import java.math.BigInteger;
import java.util.Comparator;

public class AlphaNumericComparator implements Comparator<String>
{
	public static final AlphaNumericComparator CASE_INSENSITIVE = new AlphaNumericComparator(true);

	private boolean ignoreCase;

	public AlphaNumericComparator(boolean ignoreCase)
	{
		this.ignoreCase = ignoreCase;
	}

	@Override
	public int compare(String s1, String s2)
	{
		int i = 0, j = 0;
		while (i < s1.length() && j < s2.length())
		{
			int c;
			if (Character.isDigit(s1.charAt(i)) && Character.isDigit(s2.charAt(j)))
			{
				int ei = endOfDigits(s1, i), ej = endOfDigits(s2, j);
				c = new BigInteger(s1.substring(i, ei)).compareTo(new BigInteger(s2.substring(j, ej)));
				i = ei;
				j = ej;
			}
			else
			{
				char c1 = s1.charAt(i++), c2 = s2.charAt(j++);
				c = ignoreCase ? Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2)) : Character.compare(c1, c2);
			}
			if (c != 0)
				return c;
		}
		return Integer.compare(s1.length() - i, s2.length() - j);
	}

	private static int endOfDigits(String s, int i)
	{
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		return i;
	}
}
