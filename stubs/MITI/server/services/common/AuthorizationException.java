// Stand-in for the server's authorization exception.
package MITI.server.services.common;

public class AuthorizationException extends Exception
{
	public AuthorizationException(String message)
	{
		super(message);
	}
}
