package comn.abc.detection;

import java.io.File;

/**
 * Emulator traces: the qemu kernel flag, emulator hardware names and the emulator's device files.
 */
public class EmulatorDetector {

    public static boolean isEmulator() {
        if ("1".equals(SystemDetector.getSystemProperty("ro.kernel.qemu"))) {
            return true;
        }
        String hardware = SystemDetector.getSystemProperty("ro.hardware");
        if ("goldfish".equals(hardware) || "ranchu".equals(hardware) || "vbox86".equals(hardware)) {
            return true;
        }
        return new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists();
    }
}
