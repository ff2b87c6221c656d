// Stand-in for the server's object identifier: a model id and an object id, serialized as "model:object".
package MITI.server.services.common.mir;

public class ObjectIdentifier implements Comparable<ObjectIdentifier>
{
	private int modelId;
	private int objectId;

	public ObjectIdentifier(int modelId, int objectId)
	{
		this.modelId = modelId;
		this.objectId = objectId;
	}

	public int getModelId()
	{
		return modelId;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public String serialize()
	{
		return modelId + ":" + objectId;
	}

	@Override
	public int compareTo(ObjectIdentifier o)
	{
		int c = Integer.compare(modelId, o.modelId);
		return c != 0 ? c : Integer.compare(objectId, o.objectId);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ObjectIdentifier && compareTo((ObjectIdentifier) o) == 0;
	}

	@Override
	public int hashCode()
	{
		return 31 * modelId + objectId;
	}

	@Override
	public String toString()
	{
		return serialize();
	}
}
