// Stand-in for the server's profile registry, filled by its caller; null for an unknown profile.
package MITI.server.services.repository.profiles;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RepositoryProfiles
{
	private static final Map<Integer, RepositoryProfile> profiles = new ConcurrentHashMap<>();

	public static void addProfile(int profileId, RepositoryProfile profile)
	{
		profiles.put(profileId, profile);
	}

	public static RepositoryProfile getProfile(int profileId)
	{
		return profiles.get(profileId);
	}
}
