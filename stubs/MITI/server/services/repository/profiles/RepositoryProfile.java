// Stand-in for the server's repository profile: the attribute ids searchable as full text.
package MITI.server.services.repository.profiles;

import java.util.Collection;

public class RepositoryProfile
{
	private Collection<Integer> searchableAttributeIds;

	public RepositoryProfile(Collection<Integer> searchableAttributeIds)
	{
		this.searchableAttributeIds = searchableAttributeIds;
	}

	public Collection<Integer> getSearchableAttributeIds()
	{
		return searchableAttributeIds;
	}
}
