package com.lorlator.mobile.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Cumulative CPU time in clock ticks: totalCpuTime for the whole system (/proc/stat), procCpuTime
 * for this process (/proc/self/stat). A file that cannot be read leaves its value as it was.
 */
public class CPUUsage {

    public long totalCpuTime = 0;
    public long procCpuTime = 0;

    public void updateCpuTime() {
        String line = readFirstLine("/proc/stat");
        // "cpu " with the space picks the system-wide line, not the per-core "cpu0" lines.
        if (line != null && line.startsWith("cpu ")) {
            long total = 0;
            // Every column is summed, idle included: "cpu  100 5 50 800 10 0 2" gives 967.
            String[] fields = line.substring(4).trim().split("\\s+");
            for (String f : fields) {
                total += Long.parseLong(f);
            }
            totalCpuTime = total;
        }
        line = readFirstLine("/proc/self/stat");
        // The last ')' is used because the command name in parentheses may itself hold spaces or
        // ')'.
        if (line != null && line.lastIndexOf(')') > 0) {
            // Fields after the command name start at field 3 (state); utime, stime, cutime and
            // cstime are fields 14 to 17.
            String[] fields = line.substring(line.lastIndexOf(')') + 1).trim().split("\\s+");
            procCpuTime = Long.parseLong(fields[11]) + Long.parseLong(fields[12])
                    + Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
        }
    }

    /**
     * Reads only the first line. Returns null, after a warning, when the file cannot be opened or
     * read.
     */
    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            Log.w("yy-media", "cannot read " + path);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
