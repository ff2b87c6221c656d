// Stand-in for the model SDK's meta attribute: reads an object's value of the attribute.
package MITI.sdk;

public class MIRMetaAttribute
{
	private short id;

	public MIRMetaAttribute(short id)
	{
		this.id = id;
	}

	public short getID()
	{
		return id;
	}

	/**
	 * Never null: an unset value reads as "".
	 */
	public String getString(MIRObject object, boolean quoted)
	{
		String value = object.getValue(id);
		return value == null ? "" : value;
	}
}
