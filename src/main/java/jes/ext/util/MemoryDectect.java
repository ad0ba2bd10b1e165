/*
 * Reports JVM heap use against the maximum heap size, with the Java version and vendor, as a
 * message and a percentage.
 */
package jes.ext.util;

import jes.tools.Dectect;
import jes.tools.DectectResult;

public class MemoryDectect extends Dectect{

	@Override
	public String getName() {
		return "JVM内存的使用情况";
	}

	@Override
	public DectectResult test() {
		Runtime rt = Runtime.getRuntime();
		String javaVersion = System.getProperty("java.version");
		String javaVendor = System.getProperty("java.vendor");
		long total = rt.maxMemory();
		long free = rt.freeMemory();
		long used = rt.totalMemory() - free;
		DectectResult res = new DectectResult();
		// Used memory is reserved heap minus free heap, taken against the maximum heap, so 256 MB
		// used of a 1024 MB maximum gives 25.
		res.setPercent((used * 1.0f)/total * 100);
		// Headroom is rounded to four decimals by scaling by 10000, rounding and dividing back, so
		// 767.123456 becomes 767.1235.
		res.setMsg("java版本"+javaVersion+",供应商"+javaVendor+",内存一共有"+total/1024.0/1024.0+"MB,最大可用内存"+Math.round((total - used)/1024.0/1024.0 * 10000)/10000.0+"MB");
		return res;
	}

}
