package comn.abc.detection;

import java.io.File;

/**
 * Xposed: its bridge class on the system class path or its bridge jar on the system.
 */
public class XposedDetector {

    public static boolean isXposedPresent() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return new File("/system/framework/XposedBridge.jar").exists();
        }
    }
}
