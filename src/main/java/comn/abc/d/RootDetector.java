/*
 * Three separate root checks, each returning true on the first sign found and logging it.
 * hasRootTraces probes fixed su paths. hasRootManagers scans the mount table, then the /sbin
 * listing, then fixed ramdisk paths for one marker name. isDeviceRooted asks the shell's which for
 * su. The checks share no state, so callers can run them in any order.
 */
package comn.abc.d;

import android.text.TextUtils;

import com.zl.commom.utils.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetector {

    public static  boolean hasRootTraces() {
        ArrayList<String> checkpaths = new ArrayList<String>();
        checkpaths.add("/system/app/Superuser.apk");
        checkpaths.add("/sbin/su");
        checkpaths.add("/system/bin/su");
        checkpaths.add("/system/xbin/su");
        checkpaths.add("/data/local/xbin/su");
        checkpaths.add("/data/local/bin/su");
        checkpaths.add("/system/sd/xbin/su");
        checkpaths.add("/system/bin/failsafe/su");
        checkpaths.add("/data/local/su");
        // Stops at the first listed path that exists; a path that cannot be checked counts as
        // absent.
        for (String path : checkpaths) {
            if (new File(path).exists()) {
                MyLog.d("checkHasSU: " + path);
                return true;
            }
        }
        return false;
    }

    public static boolean hasRootManagers() {
        boolean found = false;

        try {
            File mountsFile = new File("/proc/mounts");
            if (mountsFile.exists() && mountsFile.canRead()) {
                // Any exception while opening or reading is logged and treated as not found, so
                // the /sbin check still runs.
                BufferedReader reader = new BufferedReader(new FileReader(mountsFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The match is case-insensitive over the whole mount line, so the name may
                    // appear in any field of it.
                    if (line.toLowerCase().contains("magisk")) {
                        found = true;
                        MyLog.d("获取到Magisk地址 : ");
                        break;
                    }
                }
                reader.close();
            }
        } catch (Exception e) {
            MyLog.d("not found magisk");
        }

        // 挂载信息中未发现时，继续检查/sbin目录下的文件名
        if (found) {
            return true;
        }
        File sbin = new File("/sbin/");
        boolean result = false;

        if (sbin.exists() && sbin.isDirectory()) {
            File[] files = sbin.listFiles();
            // listFiles returns null when the directory can't be listed, and that is treated as no
            // match.
            if (files != null) {
                for (File f : files) {
                    // Unlike the mount check, this match is case-sensitive and looks only at entry
                    // names.
                    if (f.getName().contains("magisk")) {
                        result = true;
                        MyLog.d("checkSbinHasMagisk: " + f.getName());
                        break;
                    }
                }
            }
        }

        if (result) {
            return true;
        }

        // 搜索/debug_ramdisk目录下是否有magisk 或 .magisk
        String[] rd = new String[] {
                "/debug_ramdisk/magisk",
                "/debug_ramdisk/.magisk",
                "/debug_ramdisk/magisk32",
                "/debug_ramdisk/magiskinit",
                "/debug_ramdisk/magiskpolicy",
        };

        boolean hasRamdisk = false;
        // Each path is checked in its own try, so one failure doesn't stop the rest; the first
        // existing path ends the loop.
        for (String path : rd) {
            // 检查文件是否存在
            try {
                if ((new File(path)).exists()) {
                    hasRamdisk = true;
                    MyLog.d("检测到ramdisk目录 : " + path);
                    break;
                }
            } catch (Exception e) {
                MyLog.d("检测ramdisk目录失败");
            }
        }
        return hasRamdisk;
    }

    public static boolean isDeviceRooted() {
        BufferedReader reader = null;
        try {
            // which prints the path of su on its first output line when one is found, and nothing
            // otherwise, so a null or empty first line means not found.
            Process process = Runtime.getRuntime().exec("which su");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String path = reader.readLine();
            // The exit code is ignored; only the output line decides the result.
            process.waitFor();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            MyLog.d("whichSU: " + path);
            return true;
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // Reached only when exec, reading or waiting throws, so a failed check counts as not
        // rooted.
        return false;
    }
}
