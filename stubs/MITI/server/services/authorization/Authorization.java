// Stand-in for the server's authorization service: grantees held in memory, found by id.
package MITI.server.services.authorization;

import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.Map;
import java.util.TreeMap;

public class Authorization
{
	private Map<ObjectIdentifier, Grantee> grantees = new TreeMap<>();

	public void addGrantee(Grantee grantee)
	{
		grantees.put(grantee.getId(), grantee);
	}

	public Grantee getGrantee(SessionHandle sessionId, ObjectIdentifier id) throws AuthenticationException, AuthorizationException, ServiceException
	{
		return grantees.get(id);
	}
}
