// Stand-in for the server's context info: the model of a context, its type and whether it is saved.
package MITI.server.services.repository;

public interface ContextInfo
{
	int getModelId();

	int getType();

	boolean isSaved();
}
