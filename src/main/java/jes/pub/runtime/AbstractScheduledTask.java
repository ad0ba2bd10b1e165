package jes.pub.runtime;

import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

/**
 * A task that runs once for each period of its frequency: the run for the data date D is due on
 * the day D - offsetDay from startTime (HH:mm:ss) on. The first run is for the period of the day
 * the task was made.
 */
public abstract class AbstractScheduledTask implements java.lang.Runnable {

	public enum Status {
		WAITING, RUNNING, SUCCESS, FAILED
	}

	private final String taskId;
	private final FrequenceType frequenceType;
	private final int offsetDay;
	private final String startTime;
	private final String firstDay = DateUtil.getToday();
	/** The data date of the last run, null before the first. */
	private volatile String lastRunDate;
	private volatile Status status = Status.WAITING;
	private volatile String info;

	protected AbstractScheduledTask(String taskId, FrequenceType frequenceType, int offsetDay, String startTime) {
		this.taskId = taskId;
		this.frequenceType = frequenceType;
		this.offsetDay = offsetDay;
		this.startTime = startTime;
	}

	/**
	 * The work of one run.
	 */
	protected abstract void execute() throws Exception;

	/**
	 * True when the task is not running and the day and time of its next run have come.
	 */
	public boolean isDue() {
		if (status == Status.RUNNING) {
			return false;
		}
		int c = DateUtil.getOffsetDay(-offsetDay, getNextDataDate()).compareTo(DateUtil.getToday());
		return c < 0 || c == 0 && DateUtil.getNow("HH:mm:ss").compareTo(startTime) >= 0;
	}

	private String getNextDataDate() {
		return lastRunDate == null ? Frequence.getInstance(firstDay, frequenceType).getDataDate()
				: Frequence.getInstance(lastRunDate, frequenceType).next().getDataDate();
	}

	/**
	 * Runs the task for its next data date and notes how it ended.
	 */
	@Override
	public void run() {
		String dataDate = getNextDataDate();
		status = Status.RUNNING;
		String start = DateUtil.getNowTime();
		try {
			execute();
			status = Status.SUCCESS;
			info = start + " - " + DateUtil.getNowTime() + " 数据日期" + dataDate + "运行成功";
		} catch (Exception e) {
			status = Status.FAILED;
			info = start + " 数据日期" + dataDate + "运行失败: " + e;
		}
		lastRunDate = dataDate;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getTaskId() {
		return taskId;
	}

	public FrequenceType getFrequenceType() {
		return frequenceType;
	}

	public int getOffsetDay() {
		return offsetDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getLastRunDate() {
		return lastRunDate;
	}

	public Status getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}
}
