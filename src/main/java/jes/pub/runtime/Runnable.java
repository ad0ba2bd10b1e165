package jes.pub.runtime;

import jes.pub.annotation.PluginDesc;

/**
 * A runner bean of the auto tasks (jes_auto_task.TASK_RUNNER names the bean).
 */
@PluginDesc(name = "自动任务执行器", desc = "自动任务按调度配置以任务参数调用run")
public abstract class Runnable {

	/**
	 * Runs the task once with the task's instance parameter (TASK_INSTANCE).
	 */
	public abstract void run(String params);
}
