// Stand-in for the model SDK's hash helpers.
package MITI.sdk.util;

public class HashUtil
{
	public static String toHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
