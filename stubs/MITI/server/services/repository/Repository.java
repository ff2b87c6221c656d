// Stand-in for the server's repository service: models, their contexts, custom attributes and entities
// held in memory and filled with the add... calls. The repository itself is model -1.
package MITI.server.services.repository;

import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.external.AttributeType;
import MITI.server.services.common.external.CustomAttribute;
import MITI.server.services.common.external.Entity;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class Repository
{
	public static final ObjectIdentifier ROOT = new ObjectIdentifier(-1, 1);

	private Map<Integer, ModelInfo> models = new TreeMap<>();
	private Map<Integer, Collection<ContextInfo>> contexts = new TreeMap<>();
	private Map<Integer, CustomAttribute> customAttributes = new TreeMap<>();
	private Map<ObjectIdentifier, Entity> entities = new TreeMap<>();

	/**
	 * With no contexts given, the model is its own context.
	 */
	public void addModel(ModelInfo model, ContextInfo... modelContexts)
	{
		models.put(model.getModelId(), model);
		contexts.put(model.getModelId(), modelContexts.length > 0 ? Arrays.asList(modelContexts) : Collections.singletonList(model));
	}

	public void addCustomAttribute(CustomAttribute attribute)
	{
		customAttributes.put(attribute.getId(), attribute);
	}

	public void addEntity(Entity entity)
	{
		entities.put(entity.getId(), entity);
	}

	/**
	 * Null filters select every model.
	 */
	public Collection<ModelInfo> listModels(SessionHandle sessionId, int[] types, Boolean saved) throws AuthenticationException, AuthorizationException, ServiceException
	{
		Collection<ModelInfo> list = new ArrayList<>();
		for (ModelInfo model : models.values())
			if ((types == null || Arrays.stream(types).anyMatch(t -> t == model.getType())) && (saved == null || saved == model.isSaved()))
				list.add(model);
		return list;
	}

	public ModelInfo getModelInfo(SessionHandle sessionId, ObjectIdentifier id) throws AuthenticationException, AuthorizationException, ServiceException
	{
		return models.get(id.getModelId());
	}

	public Collection<ContextInfo> getContextInfo(SessionHandle sessionId, ObjectIdentifier id, boolean recursive) throws AuthenticationException, AuthorizationException, ServiceException
	{
		return contexts.getOrDefault(id.getModelId(), Collections.emptyList());
	}

	public CustomAttribute getCustomAttribute(SessionHandle sessionId, int attributeId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		return customAttributes.get(attributeId);
	}

	public CustomAttribute getCustomAttribute(SessionHandle sessionId, String path) throws AuthenticationException, AuthorizationException, ServiceException
	{
		for (CustomAttribute attribute : customAttributes.values())
			if (attribute.getPath().equals(path))
				return attribute;
		return null;
	}

	/**
	 * The root content of a context is its model object.
	 */
	public ObjectIdentifier getRootContentId(SessionHandle sessionId, ObjectIdentifier context) throws AuthenticationException, AuthorizationException, ServiceException
	{
		return models.containsKey(context.getModelId()) ? new ObjectIdentifier(context.getModelId(), 1) : null;
	}

	public Entity getMirEntity(SessionHandle sessionId, ObjectIdentifier id, AttributeType[] attributes) throws AuthenticationException, AuthorizationException, ServiceException
	{
		return entities.get(id);
	}
}
