package valneria.lib;

public class DateUtil {

	/** Seconds from past to now, both in epoch milliseconds. */
	public static long computerDiffTime(long now, long past) {
		return (now - past) / 1000;
	}
}
