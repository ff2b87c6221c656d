// Stand-in for the model SDK's exception.
package MITI;

public class MIRException extends Exception
{
	public MIRException(String message)
	{
		super(message);
	}
}
