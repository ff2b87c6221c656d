// Stand-in for the utility library's version number: major.minor.patch, compared in that order.
package MITI.util;

public class VersionNumber implements Comparable<VersionNumber>
{
	private int major;
	private int minor;
	private int patch;

	public VersionNumber(int major, int minor, int patch)
	{
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public int getMajor()
	{
		return major;
	}

	@Override
	public int compareTo(VersionNumber o)
	{
		int c = Integer.compare(major, o.major);
		if (c == 0)
			c = Integer.compare(minor, o.minor);
		return c != 0 ? c : Integer.compare(patch, o.patch);
	}

	@Override
	public String toString()
	{
		return major + "." + minor + "." + patch;
	}
}
