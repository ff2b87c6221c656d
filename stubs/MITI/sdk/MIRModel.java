// Stand-in for the model SDK's model: the object that contains a model's objects.
package MITI.sdk;

public class MIRModel extends MIRObject
{
	public MIRModel(short elementType, MIRMetaClass metaClass)
	{
		super(elementType, metaClass);
	}
}
