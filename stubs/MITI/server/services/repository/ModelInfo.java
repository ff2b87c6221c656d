// Stand-in for the server's model info: the model object (object id 1) with its type (305 repository,
// 302 configuration, else a model) and whether it is saved. A model is its own context.
package MITI.server.services.repository;

import MITI.server.services.common.mir.ObjectIdentifier;

public class ModelInfo extends ObjectIdentifier implements ContextInfo
{
	private int type;
	private boolean saved;

	public ModelInfo(int modelId, int type, boolean saved)
	{
		super(modelId, 1);
		this.type = type;
		this.saved = saved;
	}

	public int getType()
	{
		return type;
	}

	public boolean isSaved()
	{
		return saved;
	}
}
