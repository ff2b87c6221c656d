// Stand-in for the server's content hash id, serialized as hex.
package MITI.server.services.common.ids;

public class HashId
{
	private byte[] hash;

	public HashId(byte[] hash)
	{
		this.hash = hash;
	}

	public static HashId deserialize(String hex)
	{
		byte[] hash = new byte[hex.length() / 2];
		for (int i = 0; i < hash.length; i++)
			hash[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new HashId(hash);
	}

	public byte[] getHash()
	{
		return hash;
	}
}
