// Stand-in for the server's session handle: the user of a call, and the session bound to a thread.
package MITI.server.services.common;

public class SessionHandle
{
	private static final ThreadLocal<SessionHandle> userSession = new ThreadLocal<>();
	private int userId;

	public SessionHandle(int userId)
	{
		this.userId = userId;
	}

	public int getUserId()
	{
		return userId;
	}

	public static void setUserSession(SessionHandle session)
	{
		userSession.set(session);
	}

	public static void clear()
	{
		userSession.remove();
	}
}
