// Stand-in for the utility library's thread pool: a fixed number of named threads. A task counts as active
// from its submission until it ends.
package MITI.util.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleThreadPool
{
	private ThreadPoolExecutor executor;
	private AtomicInteger active = new AtomicInteger();

	public SimpleThreadPool(String name, int threads)
	{
		AtomicInteger count = new AtomicInteger();
		executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
			r -> new Thread(r, name + "-" + count.incrementAndGet()));
	}

	public <T> Future<T> submit(Callable<T> task)
	{
		active.incrementAndGet();
		return executor.submit(() -> {
			try
			{
				return task.call();
			}
			finally
			{
				active.decrementAndGet();
			}
		});
	}

	public int getActiveCount()
	{
		return active.get();
	}

	/**
	 * The tasks not started yet.
	 */
	public BlockingQueue<Runnable> getQueue()
	{
		return executor.getQueue();
	}

	/**
	 * Runs the queued tasks, then ends the threads.
	 */
	public void close()
	{
		executor.shutdown();
		try
		{
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
