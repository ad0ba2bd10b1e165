/*
 * Reports disk usage summed over every file-system root, as a message with total and usable space
 * in GB to two decimals and a percentage of space used.
 */
package jes.ext.util;

import java.io.File;

import jes.tools.Dectect;
import jes.tools.DectectResult;
import jes.utils.StringUtil;

public class FileDectect extends Dectect{

	@Override
	public String getName() {
		// The name is a Chinese label for hard disk space usage.
		return "硬盘空间的使用情况";
	}

	@Override
	public DectectResult test() {
		DectectResult res = new DectectResult();
		File[] roots = File.listRoots();
		double total = 0;
		float usable = 0;
		for (File file : roots) {
			total += file.getTotalSpace();
			usable += file.getUsableSpace();
		}
		res.setMsg("存储空间一共有" + StringUtil.doubleToString((total / 1024.0 / 1024.0 / 1024.0), 2)+"GB，剩余"+StringUtil.doubleToString(((usable)/1024.0 / 1024.0 / 1024.0),2)+"GB");
		// Used share in percent: 500 GB total and 125 GB usable gives (1 - 0.25) * 100 = 75. With
		// no roots, total stays 0 and 0/0 makes the percentage NaN.
		res.setPercent((1-(usable/total))*100);
		return res;
	}

}
