package comn.abc.detection;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * System integrity: the app's own process, the system's security property and the build's keys.
 */
public class SystemDetector {

    /** Android system property (android.os.SystemProperties); null when unreadable. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app runs in a process that is not its own (a container app hosting it). */
    public static boolean hasContextRisk(Context context) {
        try {
            String process = context.getApplicationInfo().processName;
            return process != null && !process.startsWith(context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    /** The system runs without ro.secure. */
    public static boolean hasSystemRisk() {
        return "0".equals(getSystemProperty("ro.secure"));
    }

    /** The system is signed with test keys. */
    public static boolean hasBuildRisk() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
