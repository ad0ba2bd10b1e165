package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Three thread pools: asyn for the work pages start, calc for the auto tasks, owl for the djobs.
 */
@Service
public class AsynRunner {

	private static final Logger logger = Logger.getLogger(AsynRunner.class);

	private final ThreadPoolExecutor asyn = newPool(10);
	private final ThreadPoolExecutor calc = newPool(5);
	private final ThreadPoolExecutor owl = newPool(5);

	private static ThreadPoolExecutor newPool(int threads) {
		return new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * Runs the task in the asyn pool.
	 */
	public void run(Runnable task) {
		asyn.execute(new NamedTask(task, task.getClass().getName()));
	}

	public void runCalc(Runnable task, String name) {
		calc.execute(new NamedTask(task, name));
	}

	public void runOwl(Runnable task, String name) {
		owl.execute(new NamedTask(task, name));
	}

	public Map<String, Object> getExecuteService4Asyn() {
		return describe(asyn);
	}

	public Map<String, Object> getExecuteService4Calc() {
		return describe(calc);
	}

	public Map<String, Object> getExecuteService4Owl() {
		return describe(owl);
	}

	/**
	 * The counts of the pool, and waitTaskIterator: the names of the tasks in its queue.
	 */
	private static Map<String, Object> describe(ThreadPoolExecutor pool) {
		List<String> waiting = new ArrayList<String>();
		for (Runnable task : pool.getQueue()) {
			waiting.add(task.toString());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("corePoolSize", pool.getCorePoolSize());
		map.put("maximumPoolSize", pool.getMaximumPoolSize());
		map.put("poolSize", pool.getPoolSize());
		map.put("activeCount", pool.getActiveCount());
		map.put("largestPoolSize", pool.getLargestPoolSize());
		map.put("taskCount", pool.getTaskCount());
		map.put("completedTaskCount", pool.getCompletedTaskCount());
		map.put("waitTaskCount", waiting.size());
		map.put("waitTaskIterator", waiting.iterator());
		return map;
	}

	@PreDestroy
	public void shutdown() {
		asyn.shutdownNow();
		calc.shutdownNow();
		owl.shutdownNow();
	}

	/**
	 * A task with the name the monitor shows; it runs with the login of the thread that started it
	 * (for its online log), and a failure is logged, as nobody waits for the task.
	 */
	private static class NamedTask implements Runnable {
		private final Runnable task;
		private final String name;
		private final Login login = LoginManager.getLogin();

		NamedTask(Runnable task, String name) {
			this.task = task;
			this.name = name;
		}

		@Override
		public void run() {
			LoginManager.setLogin(login);
			try {
				task.run();
			} catch (RuntimeException e) {
				logger.error("异步任务" + name + "运行失败", e);
			} finally {
				LoginManager.setLogin(null);
			}
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
