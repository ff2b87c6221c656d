// Stand-in for the server's authentication exception.
package MITI.server.services.common;

public class AuthenticationException extends Exception
{
	public AuthenticationException(String message)
	{
		super(message);
	}
}
