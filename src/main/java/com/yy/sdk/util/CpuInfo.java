package com.yy.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Number of CPU cores and the highest core frequency in kHz, read from /sys on first use
 * (initCpuInfo); MediaSdkManager sizes the video capture by them.
 */
public class CpuInfo {
	/**
	 * Both stay 0 until initCpuInfo runs. CPU_FREQ stays 0 if no core's max frequency can be read.
	 */
	public static int CPU_COUNT = 0;
	public static long CPU_FREQ = 0;

	private static final String CPU_DIR = "/sys/devices/system/cpu";

	public static void initCpuInfo() {
		int count = 0;
		long freq = 0;
		File[] cpus = new File(CPU_DIR).listFiles();
		if (cpus != null) {
			for (File cpu : cpus) {
				// Only cpu0, cpu1 and so on count. Other entries in the directory, such as cpufreq
				// or cpuidle, are skipped.
				if (!cpu.getName().matches("cpu[0-9]+")) {
					continue;
				}
				count++;
				// A core whose file is missing or unreadable reads as 0, so it never lowers the
				// maximum.
				freq = Math.max(freq, readLong(new File(cpu, "cpufreq/cpuinfo_max_freq")));
			}
		}
		// Falls back to the JVM's processor count when /sys lists no cores.
		CPU_COUNT = count > 0 ? count : Runtime.getRuntime().availableProcessors();
		CPU_FREQ = freq;
	}

	private static long readLong(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// An empty file gives a null line; the resulting exception is caught and read as 0.
			return Long.parseLong(reader.readLine().trim());
		} catch (Exception e) {
			return 0;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
