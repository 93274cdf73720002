/*
 * Reads /proc/meminfo line by line and converts the first line that starts with the requested key
 * from kB to bytes.
 */
package com.zz.sdk.framework.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 内存信息: device memory in bytes from /proc/meminfo; -1 when it cannot be read.
 */
public class MemoryUtils {

    public static long getTotalMemory() {
        return readMemInfo("MemTotal:");
    }

    public static long getAvailableMemory() {
        // MemAvailable exists only on newer kernels; where it is absent, the loop ends and -1 is
        // returned.
        return readMemInfo("MemAvailable:");
    }

    private static long readMemInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(key)) {
                    // Strips every non-digit and then multiplies by 1024. Example: "MemTotal:
                    // 3906044 kB" gives 3906044 x 1024 = 3999789056.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<参数>读取内存信息异常!", e);
        }
        return -1;
    }
}
