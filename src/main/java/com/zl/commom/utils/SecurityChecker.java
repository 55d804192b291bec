/*
 * Detects risky runtime conditions around an Android app and turns them into compact result
 * strings and a risk level. A process-wide singleton keeps the application context and runs two
 * kinds of checks. Four are plain boolean checks: developer options, su binaries, emulator build
 * fields and ADB. The others are category checkers that each return a string of '0'/'1'
 * characters, one per sub-check, gated by a mask string in which "1" enables every position.
 * checkEnvironment runs everything with the full mask, keeps only hits in a JSON object and
 * reports it. calculateRiskLevel compares that object against a caller's mask array and returns 0,
 * 1 or 2.
 */
package com.zl.commom.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zl.commom.CommonHelper;

import comn.abc.detection.EmulatorDetector;
import comn.abc.detection.NetworkDetector;
import comn.abc.d.RootDetector;
import comn.abc.detection.SystemDetector;
import comn.abc.d.TrackManager;
import comn.abc.detection.XposedDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.lang.reflect.Field;

/**
 * 环境安全检测工具类
 *
 * <p>可检测到的风险包括：
 *
 * <ul>
 * <li>开发者模式、USB 调试</li>
 * <li>Root</li>
 * <li>模拟器</li>
 * <li>Hook 框架（Xposed、Substrate、SandHook、LSPosed 等）及 Frida</li>
 * <li>调试器</li>
 * <li>运行环境是调试环境的版本</li>
 * <li>应用开启调试模式</li>
 * <li>应用的NativeLib目录为Debug文件夹、so 携带调试段</li>
 * <li>网络环境</li>
 * </ul>
 */
public class SecurityChecker {

    /**
     * Holds the application context rather than the caller's context, so the process-wide
     * singleton does not keep an Activity alive.
     */
    private final Context context;

    /**
     * volatile is required for the double-checked locking in getInstance, so a thread never sees a
     * reference to a half-constructed object.
     */
    private static volatile SecurityChecker instance;

    // 加载 native 安全检测库（JNI）
    static {
        // A load failure is swallowed here. Each later native call is wrapped in catch
        // (Throwable), so the resulting UnsatisfiedLinkError turns into an all-zero result string
        // instead of a crash.
        try {
            System.loadLibrary("security_checker");
        } catch (UnsatisfiedLinkError e) {
            // native 库加载失败时不崩溃，native 检测项按未命中处理。
        }
    }

    /**
     * 私有构造函数（单例）
     */
    private SecurityChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取单例实例
     */
    public static SecurityChecker getInstance(Context context) {
        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner test stops two racing threads from both constructing it. The context
        // passed on any later call is ignored.
        if (instance == null) {
            synchronized (SecurityChecker.class) {
                if (instance == null) {
                    instance = new SecurityChecker(context);
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否开启开发者模式
     */
    public boolean isDeveloper() {
        try {
            // The setting is read through Settings.Secure using the Global key name. The default 0
            // means an unset value counts as off, and any exception also yields false.
            return Settings.Secure.getInt(
                    context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                    0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查是否存在 Root 权限
     */
    public boolean isRooted() {
        // Fixed list of common su install locations; the first one that exists is enough to report
        // root.
        String[] paths = {
                "/system/bin/su", "/system/xbin/su", "/sbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"
        };

        for (String path : paths) {
            if (new File(path).exists()) return true;
        }

        // If no su file is found, the code tries to start "su" through the PATH. A successful
        // start counts as root. The process is destroyed at once without waiting for it, and any
        // exception, such as the command not being found, yields false.
        try {
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查是否运行在模拟器环境
     */
    public boolean isEmulator() {
        // Heuristic match on Build fields, where any single clause is enough. For example, a
        // fingerprint starting with "generic" returns true. BRAND and DEVICE only count when both
        // start with "generic".
        String fingerprint = Build.FINGERPRINT;
        boolean result =
                fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains(
                        "Emulator") || Build.MODEL.contains("Android SDK built for x86")
                        || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(
                        Build.PRODUCT);
        return result;
    }

    /**
     * 检查是否启用了 USB 调试
     */
    public boolean isUsbDebugging() {
        try {
            // Reads the global ADB setting with default 0, so a missing value or any exception
            // means USB debugging is off.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 综合环境检测：以全掩码执行各检测项，命中的项写入结果并上报
     */
    public JsonObject checkEnvironment() {
        // Starts empty and receives only hits, so an empty object means nothing was found. It can
        // also mean an exception stopped the run before any property was added.
        JsonObject json = new JsonObject();

        try {
            // All detections run first and the object is filled afterwards, so a failure in a
            // later checker leaves the object with no properties at all.
            boolean r_isDeveloper = isDeveloper();
            boolean r_isRooted = isRooted();
            boolean r_isEmulator = isEmulator();
            boolean r_isUsbDebugging = isUsbDebugging();

            // Each category checker gets the full mask "1". Result lengths differ per category:
            // hook 12, Frida 7, debugger 6, system 4, debug so 2, emulator 1, network 2, root 2
            // and Xposed 2.
            String r_hook = checkHook("1");
            String r_frida = checkFrida("1");
            String r_debugger = checkDebugger("1");
            String r_system = checkSystem("1");
            String r_debugSo = checkDebugSo("1");
            String r_emulator = checkEmulator("1");
            String r_network = checkNetwork("1");
            String r_root = checkRoot("1");
            String r_xposed = checkXposed("1");

            // Boolean hits are stored as TRUE, while category hits below store the whole bit
            // string so callers can see which sub-checks fired.
            if (r_isDeveloper) {
                json.addProperty("isDeveloper", Boolean.TRUE);
            }
            if (r_isRooted) {
                json.addProperty("isRooted", Boolean.TRUE);
            }
            if (r_isEmulator) {
                json.addProperty("isEmulator", Boolean.TRUE);
            }
            if (r_isUsbDebugging) {
                json.addProperty("isUsbDebugging", Boolean.TRUE);
            }

            // 结果串中任意一位为 1 即为命中
            if (r_hook.contains("1")) {
                json.addProperty("checkHook", r_hook);
            }
            if (r_frida.contains("1")) {
                json.addProperty("checkFrida", r_frida);
            }
            if (r_debugger.contains("1")) {
                json.addProperty("checkDebugger", r_debugger);
            }
            if (r_system.contains("1")) {
                json.addProperty("checkSystem", r_system);
            }
            if (r_debugSo.contains("1")) {
                json.addProperty("checkDebugSo", r_debugSo);
            }
            if (r_emulator.contains("1")) {
                json.addProperty("checkEmulator", r_emulator);
            }
            if (r_network.contains("1")) {
                json.addProperty("checkNetwork", r_network);
            }
            if (r_root.contains("1")) {
                json.addProperty("checkRoot", r_root);
            }
            if (r_xposed.contains("1")) {
                json.addProperty("checkXposed", r_xposed);
            }

            // The object is reported whether or not it has any entries. An exception from
            // reporting is swallowed by the catch below, and the object is still returned.
            TrackManager.getInstance().reportRisk(json);

        } catch (Exception e) {
            // 检测失败不影响结果返回
        }

        return json;
    }

    /**
     * 判断掩码与结果字符串的位匹配
     */
    private static boolean isBitmaskFieldDanger(
            String[] checkValue, int pos, JsonObject p, String fieldName) {
        // A position beyond the caller's array, a null entry or "0" all mean this category is not
        // evaluated.
        if (pos >= checkValue.length) return false;
        String fieldMask = checkValue[pos];
        if (fieldMask == null || "0".equals(fieldMask)) return false;

        // A missing field means checkEnvironment found no hit in that category, because it only
        // adds fields whose string contains a '1'.
        if (!p.has(fieldName)) return false;

        String fieldValue = p.get(fieldName).getAsString();
        if (fieldValue == null || fieldValue.isEmpty()) return false;

        // The single-character mask "1" accepts a hit in any position. For example, the value
        // "000100000000" gives true.
        if ("1".equals(fieldMask)) {
            return fieldValue.contains("1");
        }

        // A longer mask is compared position by position. Any other one-character mask, such as
        // "2", falls through to false.
        if (fieldMask.length() > 1) {
            return isBitmaskDanger(fieldMask, fieldValue);
        }
        return false;
    }

    /**
     * 判断检测结果是否命中风险
     */
    private static boolean isBitmaskDanger(String mask, String result) {
        if (mask == null || result == null) return false;
        // Only the overlapping prefix is compared. For example, mask "0010" and result "001000"
        // match at index 2 and give true, while mask "01" and result "10" give false.
        int len = Math.min(mask.length(), result.length());
        for (int i = 0; i < len; i++) {
            if (mask.charAt(i) == '1' && result.charAt(i) == '1') {
                return true;
            }
        }
        return false;
    }

    /**
     * 基于掩码数组进行风险评估
     *
     * <pre>
     *     0: isDeveloper
     *     1: isRooted
     *     2: isEmulator
     *     3: isUsbDebugging
     *     4: checkHook
     *     5: checkFrida
     *     6: checkDebugger
     *     7: checkSystem
     *     8: checkDebugSo
     *     9: checkEmulator
     *    10: checkNetwork
     *    11: checkRoot
     *    12: checkXposed
     * </pre>
     *
     * @param valueCheck 各检测项校验掩码
     * @param riskDetail 命中的检测项写入此对象，可为 null
     * @return 风险等级：0=无风险, 1, 2
     */
    public int calculateRiskLevel(String[] valueCheck, JsonObject riskDetail) {
        // checkEnvironment, including its report, runs before the arguments are validated. So even
        // a null or empty valueCheck triggers full detection and reporting before 0 is returned.
        JsonObject p = checkEnvironment();
        if (valueCheck == null || valueCheck.length == 0) return 0;
        if (p == null) return 0;
        // The assignments are ordered so the level never drops. Index 0 runs first and can only
        // set 1, indices 1, 2 and 4 to 12 set 2, and index 3 only raises 0 to 1. For example, the
        // mask {"1","0","0","1"} with developer mode and ADB both on gives 1.
        int riskLevel = 0;

        // 索引0：开发者模式
        if (checkAt(valueCheck, 0, "1") && p.has("isDeveloper") && p.get("isDeveloper").getAsBoolean()) {
            if (riskDetail != null) riskDetail.addProperty("isDeveloper", Boolean.TRUE);
            riskLevel = 1;
        }
        // 索引1：Root 权限
        if (checkAt(valueCheck, 1, "1") && p.has("isRooted") && p.get("isRooted").getAsBoolean()) {
            if (riskDetail != null) riskDetail.addProperty("isRooted", Boolean.TRUE);
            riskLevel = 2;
        }
        // 索引2：模拟器
        if (checkAt(valueCheck, 2, "1") && p.has("isEmulator") && p.get("isEmulator").getAsBoolean()) {
            if (riskDetail != null) riskDetail.addProperty("isEmulator", Boolean.TRUE);
            riskLevel = 2;
        }
        // 索引3：USB 调试
        if (checkAt(valueCheck, 3, "1") && p.has("isUsbDebugging") && p.get("isUsbDebugging").getAsBoolean()) {
            if (riskDetail != null) riskDetail.addProperty("isUsbDebugging", Boolean.TRUE);
            if (riskLevel == 0) riskLevel = 1;
        }
        // 索引4-12：掩码位与结果位同时为 1 即为风险
        String[][] bitmaskFields = {{"4", "checkHook"}, {"5", "checkFrida"}, {"6", "checkDebugger"},
                {"7", "checkSystem"}, {"8", "checkDebugSo"}, {"9", "checkEmulator"}, {"10", "checkNetwork"},
                {"11", "checkRoot"}, {"12", "checkXposed"}};
        // The array index comes from parsing field[0]. On a hit, riskDetail receives TRUE for the
        // field name rather than the bit string that caused it.
        for (String[] field : bitmaskFields) {
            if (isBitmaskFieldDanger(valueCheck, Integer.parseInt(field[0]), p, field[1])) {
                if (riskDetail != null) riskDetail.addProperty(field[1], Boolean.TRUE);
                riskLevel = 2;
            }
        }

        return riskLevel;
    }

    /**
     * 安全读取掩码数组指定索引的值
     */
    private static boolean checkAt(String[] arr, int index, String expected) {
        // Uses TextUtils.equals so a null entry compares as unequal instead of throwing; an index
        // past the array end also gives false.
        return index < arr.length && TextUtils.equals(arr[index], expected);
    }

    /**
     * 检查是否运行在模拟器环境
     *
     * @param valueMask 检测项掩码
     * @return 1 位结果串
     */
    public String checkEmulator(String valueMask) {
        // The result has one character. A null mask throws at length() inside the try and yields
        // an empty string.
        StringBuilder remoteResultBuilder = new StringBuilder(1);
        try {
            // The exact string "1" enables every position. Any other string is read character by
            // character, so '1' at index 0 enables the only check.
            boolean fullMask = "1".equals(valueMask);
            int maskLen = valueMask.length();

            remoteResultBuilder.append(
                    (fullMask || bitAt(valueMask, 0, maskLen)) && EmulatorDetector.isEmulator()
                            ? '1'
                            : '0');

        } catch (Exception e) {
            // 异常安全：不中断检测流程
        }
        return remoteResultBuilder.toString();
    }

    /**
     * Hook 框架综合检测
     *
     * <p>第 0、3、6、11 位在 Java 层检测，第 7 位固定为 0，其余位来自 native 检测。
     *
     * @param maskStr 位掩码
     * @return 12 位结果串
     */
    public String checkHook(String maskStr) {
        // The result has 12 characters. If an exception interrupts the appends, the builder
        // returns whatever prefix was built.
        StringBuilder hookResultBuilder = new StringBuilder(12);
        try {
            boolean fullMask = "1".equals(maskStr);
            int maskLen = maskStr.length();

            // Lists the positions that the native side fills. With the full mask this gives
            // 2+4+16+32+128+256+512+1024 = 1974. Position 7 is included in the native mask, but
            // its result character is not copied.
            int nativeMask = computeNativeMask(maskStr, new int[]{1, 2, 4, 5, 7, 8, 9, 10});
            String remote;
            // When no native position is enabled, the JNI call is skipped and zeros stand in for
            // those positions.
            if (nativeMask != 0) {
                try {
                    remote = nativeCheckHook(nativeMask, getAppDataDir(), getPackageName());
                } catch (Throwable ignored) {
                    // Throwable is caught so that an unloaded library, which throws
                    // UnsatisfiedLinkError, still yields zeros.
                    remote = "000000000000";
                }
            } else {
                remote = "000000000000";
            }

            // Java checks short-circuit, so a disabled position never runs its detection and
            // always writes '0'.
            hookResultBuilder.append(
                    (fullMask || bitAt(maskStr, 0, maskLen)) && isHookFrameworkLoaded() ? '1' : '0');
            // Native characters are copied at the same index as returned, without the Java side
            // re-checking the mask. A native string shorter than 11 characters makes charAt throw,
            // and the outer catch leaves a truncated result.
            hookResultBuilder.append(remote.charAt(1));

            hookResultBuilder.append(remote.charAt(2));

            hookResultBuilder.append(
                    (fullMask || bitAt(maskStr, 3, maskLen))
                            && checkHookStackTrace() ? '1' : '0');
            hookResultBuilder.append(remote.charAt(4));
            hookResultBuilder.append(remote.charAt(5));
            hookResultBuilder.append(
                    (fullMask || bitAt(maskStr, 6, maskLen)) && checkClassLoaderForHook()
                            ? '1' : '0');
            hookResultBuilder.append('0');  // 该位固定为 0

            hookResultBuilder.append(remote.charAt(8));

            hookResultBuilder.append(remote.charAt(9));
            hookResultBuilder.append(remote.charAt(10));
            hookResultBuilder.append(
                    (fullMask || bitAt(maskStr, 11, maskLen)) && isHookAppInstalled() ? '1' : '0');

        } catch (Exception e) {
            // 异常安全：不中断检测流程
        }
        return hookResultBuilder.toString();
    }

    /**
     * 系统完整性检测
     *
     * <p>第 2 位：ro.build.fingerprint 含 "test" 或 "debug" 字符串
     *
     * @param maskStr 位掩码
     * @return 4 位结果串
     */
    public String checkSystem(String maskStr) {
        // The result has 4 characters, in this order: context risk, system risk, debug-fingerprint
        // ROM, build risk.
        StringBuilder sysResultBuilder = new StringBuilder(4);
        try {
            boolean fullMask = "1".equals(maskStr);
            int maskLen = maskStr.length();

            sysResultBuilder.append(
                    (fullMask || bitAt(maskStr, 0, maskLen)) && SystemDetector.hasContextRisk(context)
                            ? '1'
                            : '0');

            sysResultBuilder.append(
                    (fullMask || bitAt(maskStr, 1, maskLen)) && SystemDetector.hasSystemRisk()
                            ? '1'
                            : '0');

            // Computed only when position 2 is enabled. A null property value leaves it false.
            boolean debugRom = false;
            if (fullMask || bitAt(maskStr, 2, maskLen)) {
                String fingerprint = SystemDetector.getSystemProperty("ro.build.fingerprint");
                if (fingerprint != null) {
                    // "test" is checked before "debug", and either substring alone marks the ROM;
                    // the branch only changes which log message is written.
                    if (fingerprint.contains("test")) {
                        MyLog.d("DebugRomChecker", "FingerPrint get \"test\" string");
                        debugRom = true;
                    } else if (fingerprint.contains("debug")) {
                        MyLog.d("DebugRomChecker", "FingerPrint get \"debug\" string");
                        debugRom = true;
                    }
                }
            }
            sysResultBuilder.append(debugRom ? '1' : '0');

            sysResultBuilder.append(
                    (fullMask || bitAt(maskStr, 3, maskLen)) && SystemDetector.hasBuildRisk()
                            ? '1'
                            : '0');

        } catch (Exception e) {
            // 异常安全：不中断检测流程
        }

        return sysResultBuilder.toString();
    }

    /**
     * 调试器综合检测
     *
     * <p>第 0、3、5 位在 Java 层检测，第 1、2、4 位来自 native 检测。
     *
     * @param mask 位掩码字符串
     * @return 6 位结果串
     */
    public String checkDebugger(String mask) {
        // The result has 6 characters. Positions 0, 3 and 5 are checked in Java, and positions 1,
        // 2 and 4 come from native code.
        StringBuilder sb = new StringBuilder(6);
        try {
            boolean all = "1".equals(mask);
            int len = mask.length();

            // With the full mask the native mask is 2+4+16 = 22. With mask "010010", only bits 1
            // and 4 are set, giving 18.
            int nativeMask = computeNativeMask(mask, new int[]{1, 2, 4});
            String r;
            if (nativeMask != 0) {
                try {
                    r = nativeCheckDebugger(nativeMask, getAppDataDir(), getPackageName());
                } catch (Throwable ignored) {
                    // Covers an unloaded library or any native failure by treating the native
                    // positions as clean.
                    r = "000000";
                }
            } else {
                r = "000000";
            }

            // Debug.isDebuggerConnected reports whether a JDWP debugger is attached to this
            // process right now.
            sb.append(
                    (all || bitAt(mask, 0, len))
                            && Debug.isDebuggerConnected() ? '1' : '0');
            // Copied as returned by native code. A result shorter than 5 characters throws here,
            // and the catch truncates the output.
            sb.append(r.charAt(1));

            sb.append(r.charAt(2));

            sb.append(
                    (all || bitAt(mask, 3, len))
                            && checkStackTrace() ? '1' : '0');
            sb.append(r.charAt(4));
            sb.append(
                    (all || bitAt(mask, 5, len))
                            && checkDebuggableMode() ? '1' : '0');

        } catch (Exception e) {
            // 任何异常静默吞掉
        }
        return sb.toString();
    }

    /**
     * 网络风险综合检测
     *
     * @param mask 位掩码字符串
     * @return 2 位结果串
     */
    public String checkNetwork(String mask) {
        // The result has 2 characters: VPN first, then proxy. Each is evaluated only when its
        // position is enabled.
        StringBuilder sb = new StringBuilder(2);
        try {
            boolean all = "1".equals(mask);
            int len = mask.length();

            sb.append(
                    (all || bitAt(mask, 0, len))
                            && NetworkDetector.hasVpn(context) ? '1' : '0');

            sb.append(
                    (all || bitAt(mask, 1, len))
                            && NetworkDetector.hasProxy(context) ? '1' : '0');

        } catch (Exception e) {
            // 任何失败落在此处静默吞掉
        }
        return sb.toString();
    }

    /**
     * Root 综合检测
     *
     * @param mask 位掩码字符串
     * @return 2 位结果串
     */
    public String checkRoot(String mask) {
        // The result has 2 characters. Position 1 combines traces and root managers with ||, so
        // the manager check is skipped once traces are found.
        StringBuilder sb = new StringBuilder(2);
        try {
            boolean all = "1".equals(mask);
            int len = mask.length();

            sb.append(
                    (all || bitAt(mask, 0, len))
                            && RootDetector.isDeviceRooted() ? '1' : '0');

            sb.append(
                    (all || bitAt(mask, 1, len))
                            && (RootDetector.hasRootTraces() || RootDetector.hasRootManagers()) ? '1' : '0');

        } catch (Exception e) {
            // 任何失败落在此处静默吞掉
        }
        return sb.toString();
    }

    /**
     * Frida 注入检测，7 位结果全部来自 native 检测
     *
     * @param mask 位掩码字符串
     * @return 7 位结果串
     */
    public String checkFrida(String mask) {
        // All seven positions come from native code, and the full mask gives 127. A null mask
        // throws in computeNativeMask and yields an empty string.
        StringBuilder ret = new StringBuilder(7);
        try {
            int nativeMask = computeNativeMask(mask, new int[]{0, 1, 2, 3, 4, 5, 6});
            String r;
            if (nativeMask != 0) {
                try {
                    r = nativeCheckFrida(nativeMask, getAppDataDir(), getPackageName());
                } catch (Throwable ignored) {
                    // native 调用失败，保底全零
                    r = "0000000";
                }
            } else {
                r = "0000000";
            }

            // Copies exactly the first seven characters. Extra characters are ignored, and a
            // shorter string throws and leaves a partial result.
            for (int i = 0; i < 7; i++) {
                ret.append(r.charAt(i));
            }

        } catch (Exception e) {
            // 任何失败静默吞掉
        }
        return ret.toString();
    }

    /**
     * Xposed 检测
     *
     * <p>第 1 位：当前调用栈中存在 LSPosed 生成的 Hook 类
     *
     * @param mask 位掩码字符串
     * @return 2 位结果串
     */
    public String checkXposed(String mask) {
        // The result has 2 characters: position 0 from XposedDetector, position 1 from a scan of
        // the current stack.
        StringBuilder sb = new StringBuilder(2);
        try {
            boolean all = "1".equals(mask);
            int len = mask.length();

            sb.append(
                    (all || bitAt(mask, 0, len))
                            && XposedDetector.isXposedPresent() ? '1' : '0');

            boolean lspFound = false;
            if (all || bitAt(mask, 1, len)) {
                try {
                    // A fresh Exception captures the call stack at this point. Any frame whose
                    // class name contains "LSPHooker_" counts as a hit, and the scan stops at the
                    // first one.
                    StackTraceElement[] stackTrace = new Exception().getStackTrace();
                    for (StackTraceElement element : stackTrace) {
                        if (element.getClassName().contains("LSPHooker_")) {
                            MyLog.d("\u5806\u6808\u4fe1\u606f\u68c0\u6d4b\u5230LSP");
                            lspFound = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // The inner catch confines a failure to this position, which then stays '0',
                    // so position 0 is still returned.
                    e.printStackTrace();
                }
            }
            sb.append(lspFound ? '1' : '0');

        } catch (Exception e) {
            // 任何失败静默吞掉
        }
        return sb.toString();
    }

    /**
     * 位操作：单个位取值（从左侧第 pos 位，0-indexed）
     */
    private static boolean bitAt(String mask, int pos, int len) {
        // Only the character '1' enables a position. Positions past the mask's length are
        // disabled, so a short mask turns off all trailing checks.
        return pos < len && mask.charAt(pos) == '1';
    }

    /**
     * 从 mask 构造传给 native 的位掩码；mask 为 "1" 时全部位置位
     */
    private static int computeNativeMask(String mask, int[] javaBits) {
        // The full mask sets only the listed positions, not every bit. For example, javaBits
        // {1,2,4} gives 2+4+16 = 22.
        if ("1".equals(mask)) {
            int allMask = 0;
            for (int javaBit : javaBits) {
                allMask |= (1 << javaBit);
            }
            return allMask;
        }
        // Bit n of the result mirrors character n of the mask. For example, mask "0100100" with
        // javaBits {1,2,4} sets bits 1 and 4, giving 18.
        int result = 0;
        int mlen = mask.length();
        for (int bit : javaBits) {
            if (bit < mlen && mask.charAt(bit) == '1') {
                result |= (1 << bit);
            }
        }
        return result;
    }

    /**
     * 按字节序读取 4 字节整数
     */
    private int readInt(byte[] buf, int off, boolean le) {
        // le selects little-endian order. Masking each byte with 0xFF stops sign extension. For
        // example, bytes 01 02 03 04 read little-endian give 0x04030201.
        return le
                ? (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8) | ((buf[off + 2] & 0xFF) << 16) | ((buf[off + 3] & 0xFF) << 24)
                : ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16) | ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
    }

    /**
     * 按字节序读取 8 字节整数
     */
    private long readLong(byte[] buf, int off, boolean le) {
        // Uses the long mask 0xFFL so that shifts of 32 and more operate on a long instead of
        // wrapping as int shifts.
        return le
                ? (buf[off] & 0xFFL) | ((buf[off + 1] & 0xFFL) << 8) | ((buf[off + 2] & 0xFFL) << 16) | ((buf[off + 3] & 0xFFL) << 24) | ((buf[off + 4] & 0xFFL) << 32) | ((buf[off + 5] & 0xFFL) << 40) | ((buf[off + 6] & 0xFFL) << 48) | ((buf[off + 7] & 0xFFL) << 56)
                : ((buf[off] & 0xFFL) << 56) | ((buf[off + 1] & 0xFFL) << 48) | ((buf[off + 2] & 0xFFL) << 40) | ((buf[off + 3] & 0xFFL) << 32) | ((buf[off + 4] & 0xFFL) << 24) | ((buf[off + 5] & 0xFFL) << 16) | ((buf[off + 6] & 0xFFL) << 8) | (buf[off + 7] & 0xFFL);
    }

    /**
     * 按字节序读取 2 字节整数
     */
    private int readShort(byte[] buf, int off, boolean le) {
        // Masking keeps the result in 0 to 65535, so ELF header counts such as the section count
        // are read as unsigned.
        return le ? (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8) : ((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF);
    }

    /**
     * Falls back to an empty string, so the native calls always receive a non-null package
     * argument.
     */
    private String getPackageName() {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The same empty-string fallback as getPackageName, used for the data-directory argument of
     * the native calls.
     */
    private String getAppDataDir() {
        try {
            return context.getApplicationInfo().dataDir;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Implemented in the loaded JNI library. It is called only with a nonzero mask built by
     * computeNativeMask, and its result is expected to be at least seven characters.
     */
    private static native String nativeCheckFrida(int mask, String appDataDir, String pkg);

    /**
     * 综合调试 so 检测
     *
     * <ul>
     *   <li>第 0 位：NativeLib 目录路径含 "debug"
     *   <li>第 1 位：so 文件含 .debug 段
     * </ul>
     */
    public String checkDebugSo(String mask) {
        // The result has 2 characters: the library directory name first, then the scan of .so
        // files for debug sections.
        StringBuilder ret = new StringBuilder(2);
        try {
            boolean all = "1".equals(mask);
            int len = mask.length();
            ret.append(
                    (all || bitAt(mask, 0, len))
                            && isNativeLibDirDebug() ? '1' : '0');

            ret.append(
                    (all || bitAt(mask, 1, len))
                            && hasDebugSoFiles() ? '1' : '0');
        } catch (Exception e) {
            // 任何失败静默吞掉
        }
        return ret.toString();
    }

    /**
     * NativeLib 目录路径是否含 "debug"
     */
    private boolean isNativeLibDirDebug() {
        try {
            String libDir = context.getApplicationInfo().nativeLibraryDir;
            // Lower-casing makes the match case-insensitive, so a directory such as "…/Debug/…"
            // also counts.
            return libDir != null && libDir.toLowerCase().contains("debug");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析 ELF 节头表，判断 so 是否含以 ".debug" 开头的节
     */
    private boolean containsDebugSections(File soFile) {
        // Reads the ELF header, then the section-name string table, then every section header. It
        // returns true at the first section name starting with ".debug", and any malformed or
        // short data gives false.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(soFile);
            // The first 16 bytes are the ELF identification block, and a single read must fill it.
            byte[] buf = new byte[16];
            if (fis.read(buf) != 16) return false;
            // ELF 魔数
            if (buf[0] != 0x7F || buf[1] != 0x45 || buf[2] != 0x4C || buf[3] != 0x46) return false;
            // Identification byte 4 equal to 2 means 64-bit, and anything else is parsed as
            // 32-bit. Byte 5 equal to 1 means little-endian, and anything else is read big-endian.
            boolean is64 = (buf[4] == 2);
            boolean le = (buf[5] == 1);
            // The full header is 64 bytes for 64-bit and 52 bytes for 32-bit. The 16 bytes already
            // read are copied in, so only the remainder is read.
            byte[] hdr = new byte[is64 ? 64 : 52];
            System.arraycopy(buf, 0, hdr, 0, 16);
            int remaining = hdr.length - 16;
            if (fis.read(hdr, 16, remaining) != remaining) return false;
            long shoff;
            if (is64) {
                // Section header table offset: 8 bytes at offset 40 in 64-bit files, and 4
                // unsigned bytes at offset 32 in 32-bit files.
                shoff = readLong(hdr, 40, le);
            } else {
                shoff = readInt(hdr, 32, le) & 0xFFFFFFFFL;
            }
            // Entry size, entry count and string-table index sit at offsets 58, 60 and 62 in
            // 64-bit files, and at 46, 48 and 50 in 32-bit files.
            int shentsize = readShort(hdr, is64 ? 58 : 46, le);
            int shnum = readShort(hdr, is64 ? 60 : 48, le);
            int shstrndx = readShort(hdr, is64 ? 62 : 50, le);
            // Rejects a file without a section table and an out-of-range string-table index before
            // any offset arithmetic uses them.
            if (shoff == 0 || shentsize == 0 || shnum == 0 || shstrndx >= shnum) return false;
            // 节名字符串表所在节头
            long shstrOffset = shoff + (long) shstrndx * shentsize;
            // The stream is reopened because FileInputStream cannot seek backwards. skip from a
            // fresh stream then reaches the absolute file offset.
            fis.close();
            fis = new FileInputStream(soFile);
            if (fis.skip(shstrOffset) != shstrOffset) return false;
            byte[] shstrHdr = new byte[shentsize];
            if (fis.read(shstrHdr) != shentsize) return false;
            long strtabOffset;
            long strtabSize;
            if (is64) {
                // The string table's file offset and size: offsets 24 and 32 in a 64-bit section
                // header, and 16 and 20 in a 32-bit one.
                strtabOffset = readLong(shstrHdr, 24, le);
                strtabSize = readLong(shstrHdr, 32, le);
            } else {
                strtabOffset = readInt(shstrHdr, 16, le) & 0xFFFFFFFFL;
                strtabSize = readInt(shstrHdr, 20, le) & 0xFFFFFFFFL;
            }
            // The one-million-byte cap bounds the allocation and keeps the int casts below valid.
            // An empty table also ends the scan.
            if (strtabSize <= 0 || strtabSize > 1000000) return false;
            fis.close();
            fis = new FileInputStream(soFile);
            if (fis.skip(strtabOffset) != strtabOffset) return false;
            byte[] strtab = new byte[(int) strtabSize];
            if (fis.read(strtab) != (int) strtabSize) return false;
            // Each header gets a fresh stream and an absolute skip. For example, shoff 4096 with
            // entry size 64 puts header 3 at 4288.
            for (int i = 0; i < shnum; i++) {
                long shdrOffset = shoff + (long) i * shentsize;
                fis.close();
                fis = new FileInputStream(soFile);
                if (fis.skip(shdrOffset) != shdrOffset) return false;
                byte[] shdr = new byte[shentsize];
                if (fis.read(shdr) != shentsize) return false;
                // The name offset is the first 4 bytes in both formats. Values of 2^31 and above
                // read as negative and are skipped.
                int nameOffset = readInt(shdr, 0, le);
                if (nameOffset >= 0 && nameOffset < strtab.length) {
                    int end = nameOffset;
                    while (end < strtab.length && strtab[end] != 0) end++;
                    String sectionName = new String(strtab, nameOffset, end - nameOffset, "US-ASCII");
                    if (sectionName.startsWith(".debug")) return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            // Closes whichever stream is open last, on every return path and on exceptions.
            if (fis != null) try {
                fis.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Scans only files ending in ".so" in the app's native library directory and stops at the
     * first one with debug sections.
     */
    private boolean hasDebugSoFiles() {
        try {
            String libDir = context.getApplicationInfo().nativeLibraryDir;
            if (libDir == null) return false;
            File dir = new File(libDir);
            File[] soFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File d, String name) {
                    return name.endsWith(".so");
                }
            });
            // listFiles returns null when the directory is missing or cannot be read, and that
            // case counts as no debug libraries.
            if (soFiles == null) return false;
            for (File so : soFiles) {
                if (containsDebugSections(so)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否已加载 Hook 框架的类
     */
    private boolean isHookFrameworkLoaded() {
        // Class.forName uses this class's loader, so any listed class that resolves counts as
        // loaded. Only ClassNotFoundException is treated as absent.
        String[] hookClasses = {"de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XC_MethodHook", "de.robv.android.xposed.XC_MethodHook$MethodHookParam", "de.robv.android.xposed.XSharedPreferences", "com.saurik.substrate.MS", "com.swift.sandhook.SandHook", "me.weishu.epic.Epic", "org.lsposed.lspd.core.Main", "com.github.nicehash.edxp.core.Main", "me.weishu.taischi.Main", "com.swift.sandhook.xposedcompat.hookbridge.YAHFAHookBridge", "com.alibaba.android.dex.DexposedBridge", "com.wind.xposed.advance.XposedAdvance", "robust.utils.HotFix"};
        for (String cls : hookClasses) {
            try {
                Class.forName(cls);
                return true;
            } catch (ClassNotFoundException ignore) {
            }
        }
        // A non-empty value of this system property also counts as a hook framework being present.
        String property = System.getProperty("xp.customized.version");
        if (property != null && !property.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean checkHookStackTrace() {
        try {
            // The stack includes this checker's own frames. Class names are lower-cased, so the
            // keyword match is case-insensitive, and any one keyword in any frame returns true.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (StackTraceElement e : elements) {
                String className = e.getClassName().toLowerCase();
                if (className.contains("xposed") || className.contains("substrate") || className.contains("sandhook") || className.contains("epic") || className.contains("lsposed") || className.contains("edxp") || className.contains("whale") || className.contains("frida")) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * 通过反射读取 ClassLoader 的 dexElements，检查已加载的 dex 路径是否含 Hook 相关关键词
     */
    private boolean checkClassLoaderForHook() {
        try {
            ClassLoader cl = context.getClassLoader();
            // Reads the private pathList of BaseDexClassLoader by reflection. If the context's
            // loader is not of that type, get throws and the method returns false.
            Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathList = pathListField.get(cl);
            if (pathList == null) return false;
            Field dexElementsField = pathList.getClass().getDeclaredField("dexElements");
            dexElementsField.setAccessible(true);
            // Each dex element's private file field gives the path of a loaded dex or apk. A path
            // containing any keyword, after lower-casing, returns true.
            Object[] dexElements = (Object[]) dexElementsField.get(pathList);
            if (dexElements == null) return false;
            String[] hookKeywords = {"xposed", "substrate", "sandhook", "epic", "lsposed", "edxp", "magisk", "riru", "frida"};
            for (Object dex : dexElements) {
                Field fileField = dex.getClass().getDeclaredField("file");
                fileField.setAccessible(true);
                File file = (File) fileField.get(dex);
                if (file != null) {
                    String path = file.getAbsolutePath().toLowerCase();
                    for (String kw : hookKeywords) {
                        if (path.contains(kw)) return true;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    private boolean isHookAppInstalled() {
        // Installed-package lookup is delegated to CommonHelper.isAppInstalled; the first matching
        // package returns true.
        String[] hookPkgs = {"de.robv.android.xposed.installer", "org.meowcat.edxposed.manager", "org.lsposed.manager", "com.topjohnwu.magisk", "com.koushikdutta.superuser", "eu.chainfire.supersu", "com.thirdparty.superuser", "com.noshufou.android.su",};
        for (String pkg : hookPkgs) {
            if (CommonHelper.isAppInstalled(context, pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Native hook check. It receives the mask from computeNativeMask, and its characters 1, 2, 4,
     * 5 and 8 to 10 are copied into checkHook's result.
     */
    private static native String nativeCheckHook(int mask, String appDataDir, String pkg);

    /**
     * Native debugger check. Its characters 1, 2 and 4 are copied into checkDebugger's result.
     */
    private static native String nativeCheckDebugger(int mask, String appDataDir, String pkg);

    /**
     * Scans the current thread's frames for debugger-related class names. It also flags method
     * names containing "breakpoint" or "step", for example a frame whose method is named
     * "stepInto".
     */
    private boolean checkStackTrace() {
        try {
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                String className = element.getClassName().toLowerCase();
                if (className.contains("jdwp") || className.contains("debugger") || className.contains("android.ddm") || className.contains("adb") || className.contains("androidstudio") || className.contains("intellij") || className.contains("dalvik.debug") || className.contains("jdwpthread") || className.contains("debuggerthread")) {
                    return true;
                }
                String methodName = element.getMethodName().toLowerCase();
                if (methodName.contains("breakpoint") || methodName.contains("step")) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * The app counts as debuggable when its manifest flag FLAG_DEBUGGABLE is set.
     */
    private boolean checkDebuggableMode() {
        try {
            int flags = context.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception ignore) {
        }
        // Reached when the flag is clear or reading it threw. Only the exact property value "1"
        // counts as a debuggable system.
        String debuggable = SystemDetector.getSystemProperty("ro.debuggable");
        return "1".equals(debuggable);
    }
}
