// Stand-in for the server's service exception: a failed service call.
package MITI.server.services.common;

public class ServiceException extends Exception
{
	public ServiceException(String message)
	{
		super(message);
	}

	public ServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
