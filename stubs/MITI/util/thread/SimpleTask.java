// Stand-in for the utility library's task: a Callable whose work is internalCall.
package MITI.util.thread;

import java.util.concurrent.Callable;

public abstract class SimpleTask implements Callable<Boolean>
{
	public abstract Boolean internalCall() throws Exception;

	@Override
	public Boolean call() throws Exception
	{
		return internalCall();
	}
}
