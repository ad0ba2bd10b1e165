package jes.subsystem.s;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import jes.pub.entity.AutoTask;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.Runnable;
import jes.subsystem.dao.AutoTaskMapper;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

/**
 * Schedules the enabled auto tasks of this node. Every half minute it reads them again from
 * jes_auto_task (a task whose config, runner and instance parameter are unchanged keeps its state)
 * and runs each one that is due in the calc pool: its runner bean, a jes.pub.runtime.Runnable, is
 * called with the task's instance parameter. TASK_CONFIG is JSON:
 * {"frequenceType":"DAY","offsetDay":0,"startTime":"00:00:00"}.
 */
@Service
public class SchedulerTaskRunner implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger logger = Logger.getLogger(SchedulerTaskRunner.class);

	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private AutoTaskMapper autoTaskMapper;
	@Autowired
	private ClusterService clusterService;
	@Autowired
	private AsynRunner asynRunner;

	private volatile Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	private ScheduledExecutorService timer;

	/**
	 * The scheduled tasks by task id.
	 */
	public Map<String, ? extends AbstractScheduledTask> getTasks() {
		return tasks;
	}

	@Override
	public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
		if (timer == null) {
			timer = Executors.newSingleThreadScheduledExecutor();
			timer.scheduleWithFixedDelay(this::schedule, 0, 30, TimeUnit.SECONDS);
		}
	}

	@PreDestroy
	public synchronized void stop() {
		if (timer != null) {
			timer.shutdownNow();
		}
	}

	private void schedule() {
		try {
			Map<String, Task> fresh = new LinkedHashMap<String, Task>();
			for (AutoTask row : autoTaskMapper.selectEnabledTasks(clusterService.whoAmI().getServerName())) {
				try {
					Task task = tasks.get(row.getTaskId());
					if (task == null || !task.setting.equals(setting(row))) {
						task = new Task(row, StringUtil.objectFormJson(row.getTaskConfig(), Map.class));
					}
					fresh.put(row.getTaskId(), task);
					if (task.isDue()) {
						task.setStatus(AbstractScheduledTask.Status.RUNNING);
						asynRunner.runCalc(task, row.getTaskId());
					}
				} catch (RuntimeException e) {
					logger.error("自动任务" + row.getTaskId() + "无法调度", e);
				}
			}
			tasks = fresh;
		} catch (RuntimeException e) {
			logger.error("自动任务调度失败", e);
		}
	}

	private static String setting(AutoTask row) {
		return row.getTaskConfig() + "\n" + row.getTaskRunner() + "\n" + row.getTaskInstance();
	}

	/**
	 * An auto task as its row sets it.
	 */
	private class Task extends AbstractScheduledTask {
		private final String setting;
		private final String runner;
		private final String instance;

		Task(AutoTask row, Map<?, ?> config) {
			super(row.getTaskId(), FrequenceType.valueOf((String) config.get("frequenceType")),
					((Number) config.get("offsetDay")).intValue(), (String) config.get("startTime"));
			setting = setting(row);
			runner = row.getTaskRunner();
			instance = row.getTaskInstance();
		}

		@Override
		protected void execute() {
			((Runnable) applicationContext.getBean(runner)).run(instance);
		}
	}
}
