// Stand-in for the server's service registry: the repository and authorization services.
package MITI.server.services;

import MITI.server.services.authorization.Authorization;
import MITI.server.services.repository.Repository;

public class Services
{
	private Repository repository;
	private Authorization authorization;

	public Services(Repository repository, Authorization authorization)
	{
		this.repository = repository;
		this.authorization = authorization;
	}

	public Repository getRepository()
	{
		return repository;
	}

	public Authorization getAuthorization()
	{
		return authorization;
	}
}
