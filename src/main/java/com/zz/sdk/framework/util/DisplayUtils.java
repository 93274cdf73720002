/*
 * Gathers device facts from Android system services, Java system properties and /proc; each static
 * method stands alone, and the only shared state is the cached DisplayMetrics. The screen methods
 * prefer the given context and fall back to the metrics saved by initDisplayMetrics, so a null
 * context is accepted only after that init has run. Most readers catch every Throwable and return
 * "", 0, false or a fallback. getLanguage, the two storage methods and getCpuArch have no guard
 * and can throw. getCpuName runs a shell command through execCommand and parses its output.
 */
package com.zz.sdk.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备参数: screen metrics, device identifiers, network, storage and CPU facts.
 * Identifier getters give "" when the value cannot be read (missing permission or service).
 */
public class DisplayUtils {

    /** Metrics kept by initDisplayMetrics, used when a call has no context. */
    private static DisplayMetrics displayMetrics;

    public static void initDisplayMetrics(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : displayMetrics;
    }

    /** {width, height} in px. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    public static int dip2px(Context context, float dp) {
        // Example: 10 dp at density 3 gives 30.5, truncated to 30; px2dip of 31 px at density 3
        // gives 10.33 plus 0.5, truncated to 10.
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / getScreenDensity(context) + 0.5f);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // getDeviceId throws SecurityException without phone-state permission; the catch turns
            // that, like any other failure, into "".
            return nonNull(telephony(context).getDeviceId());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return nonNull(telephony(context).getSubscriberId());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure along this chain, including a missing service, yields "".
            return nonNull(wifi.getConnectionInfo().getMacAddress());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** 1 cmcc, 2 unicom, 3 telecom (by the SIM's MCC+MNC), 0 other or unknown. */
    public static int getOperatorType(Context context) {
        try {
            // A switch on a String throws NullPointerException when getSimOperator returns null,
            // which lands in the catch and gives 0. Example: "46001" gives 2, while "46010"
            // matches no case and gives 0.
            switch (telephony(context).getSimOperator()) {
                case "46000": case "46002": case "46004": case "46007": case "46008":
                    return 1;
                case "46001": case "46006": case "46009":
                    return 2;
                case "46003": case "46005": case "46011":
                    return 3;
            }
        } catch (Throwable ignored) {
            // no SIM or no telephony service
        }
        return 0;
    }

    /** The first non-loopback IPv4 address of the device; "" when there is none. */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are visited in the order the system lists them, so the
            // result is the first match, not a preferred interface; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<参数>获取IP地址异常!", e);
        }
        return "";
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The HTTP User-Agent: the system WebView's default. */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            // The fallback is the JVM http.agent property, which can itself be null.
            return System.getProperty("http.agent");
        }
    }

    public static long getTotalStorage() {
        // Measures the data partition as a whole; getAvailableStorage below uses the partition
        // that holds the app's files directory.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableStorage(Context context) {
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    public static String getCpuArch() {
        return System.getProperty("os.arch");
    }

    /** The processor name from /proc/cpuinfo; "" when it names none. */
    public static String getCpuName() {
        try {
            // Multi-line mode anchors ^ and $ at each line, and the first line starting with
            // Hardware, model name or Processor wins; for example, "Hardware\t: ABC 123" gives
            // "ABC 123". Only the standard output, element 0, is searched.
            Matcher m = Pattern.compile("(?m)^(?:Hardware|model name|Processor)\\s*:\\s*(.+)$")
                    .matcher(execCommand("cat /proc/cpuinfo")[0]);
            return m.find() ? m.group(1).trim() : "";
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<参数>获取CPU名称异常!", e);
        }
        return "";
    }

    /** Runs the command; returns {standard output, error output}. */
    public static String[] execCommand(String command) throws Exception {
        Process process = Runtime.getRuntime().exec(command);
        try {
            // Both streams are read to their end before waitFor; the exit code is not returned,
            // only the text.
            String out = readText(process.getInputStream());
            String err = readText(process.getErrorStream());
            process.waitFor();
            return new String[]{out, err};
        } finally {
            // destroy runs even when reading throws, so the child process does not outlive the
            // call.
            process.destroy();
        }
    }

    private static String readText(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copy(in, out);
        // Decodes as UTF-8 whatever the platform default charset is.
        return out.toString("UTF-8");
    }

    public static boolean hasPermission(Context context, String packageName, String permission) {
        try {
            // Checks the named package, which need not be this app; an unknown package gives a
            // denied result and so false.
            return context.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            return false;
        }
    }
}
