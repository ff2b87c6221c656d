// Stand-in for the model SDK's profile ids: a composed type id holds its profile in the millions,
// e.g. 166000016 belongs to profile 166.
package MITI.sdk.profiles.impl;

public class MIRProfileId
{
	public static int getProfileId(int typeId)
	{
		return typeId / 1000000;
	}
}
