package jes.pub.runtime.djob;

import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

/**
 * The schedule of a djob as jes_djob_reg.SCHEDULER_CONFIG holds it in JSON, e.g.
 * {"type":"loop","offset":1}: type is loop (every day) or the name of a FrequenceType, offset the
 * days that the data date lies before the day of the run.
 */
public class Scheduler {
	private String type;
	private int offset;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * The period whose data date a run of today is for; an unknown type fails.
	 */
	public Frequence getInstance() {
		FrequenceType frequenceType = "loop".equals(type) ? FrequenceType.DAY : FrequenceType.valueOf(type);
		return Frequence.getInstance(DateUtil.getOffsetDay(-offset, DateUtil.getToday()), frequenceType);
	}
}
