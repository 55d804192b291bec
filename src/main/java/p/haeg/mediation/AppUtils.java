/*
 * Static helpers used across the SDK. They cover class checks for reflection, Base64 and gzip
 * decoding, and random sampling against rates from SettingsHolder. They also handle main-thread
 * dispatch through Looper or TaskExecutor, URL extraction from strings and JSON, a
 * foreground-process check, and MD5 hex. The only shared state is the URL pattern and the type
 * set, both built at class load. The decoding helpers log or print failures and return null
 * instead of throwing.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Matches one of the listed schemes, a colon, one or more "//" or "\\" separators, then a run
     * of URL characters, ignoring case.
     */
    public static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Built once at class initialization and consulted by isSimpleType and isSimpleValue.
     */
    public static final Set<Class<?>> SIMPLE_TYPES = createSimpleTypes();

    /**
     * Membership is exact class equality. Subclasses and array types not listed here, such as
     * char[] or String[], are not simple, while Long[][] is.
     */
    public static Set<Class<?>> createSimpleTypes() {
        Set<Class<?>> simpleTypes = new HashSet<>();
        simpleTypes.add(Boolean[].class);
        simpleTypes.add(Boolean.class);
        simpleTypes.add(boolean[].class);
        simpleTypes.add(boolean.class);
        simpleTypes.add(Character[].class);
        simpleTypes.add(Character.class);
        simpleTypes.add(char.class);
        simpleTypes.add(Byte[].class);
        simpleTypes.add(Byte.class);
        simpleTypes.add(byte[].class);
        simpleTypes.add(byte.class);
        simpleTypes.add(Short[].class);
        simpleTypes.add(Short.class);
        simpleTypes.add(short[].class);
        simpleTypes.add(short.class);
        simpleTypes.add(Integer[].class);
        simpleTypes.add(Integer.class);
        simpleTypes.add(int[].class);
        simpleTypes.add(int.class);
        simpleTypes.add(Long[].class);
        simpleTypes.add(Long[][].class);
        simpleTypes.add(Long.class);
        simpleTypes.add(long[].class);
        simpleTypes.add(long.class);
        simpleTypes.add(Float[].class);
        simpleTypes.add(Float.class);
        simpleTypes.add(float[].class);
        simpleTypes.add(float.class);
        simpleTypes.add(Double[].class);
        simpleTypes.add(Double.class);
        simpleTypes.add(double[].class);
        simpleTypes.add(double.class);
        simpleTypes.add(Void.class);
        simpleTypes.add(void.class);
        simpleTypes.add(Class.class);
        simpleTypes.add(Class[].class);
        simpleTypes.add(String.class);
        simpleTypes.add(BigInteger.class);
        simpleTypes.add(BigDecimal.class);
        simpleTypes.add(AtomicBoolean.class);
        simpleTypes.add(AtomicInteger.class);
        simpleTypes.add(AtomicLong.class);
        return simpleTypes;
    }

    public static boolean isSimpleType(Class<?> clazz) {
        return SIMPLE_TYPES.contains(clazz);
    }

    /**
     * True only when the classes differ by identity and clazz is simple: (Integer, Integer) gives
     * false, (int, Integer) gives true.
     */
    public static boolean isDifferentSimpleType(Class<?> clazz, Class<?> originClass) {
        return clazz != originClass && isSimpleType(clazz);
    }


    /**
     * Decodes Base64, gunzips, then reads UTF-8. A gunzip failure returns null bytes, which makes
     * the String constructor throw; that is caught here as well, so any failure yields null.
     */
    public static String decodeBase64Gzip(String base64) {
        try {
            return new String(gunzip(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
        return null;
    }

    /**
     * Copies the decompressed stream in 1024-byte chunks until read reports end of stream. Input
     * without a gzip header throws an IOException, which yields null after printing the stack
     * trace.
     */
    public static byte[] gunzip(byte[] data) {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
             GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = gzipInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * nextFloat is in [0,1), so a value of 1.0 always passes, 0.25 passes about a quarter of the
     * time, and 0.0 passes only if nextFloat returns exactly 0. A null argument throws on
     * unboxing.
     */
    public static boolean randomChance(Double age) {
        return new Random().nextFloat() <= age;
    }

    /**
     * Enum constants count as simple in addition to SIMPLE_TYPES; a null argument throws on
     * getClass.
     */
    public static boolean isSimpleValue(Object field) {
        return SIMPLE_TYPES.contains(field.getClass()) || field.getClass().isEnum();
    }

    public static String decodeBase64(String base64) {
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
        return null;
    }

    /**
     * Only end is clamped to the length: ("abcdef", 2, 10) gives "cdef". A start past the clamped
     * end still throws. Null, empty or negative-start input is returned unchanged.
     */
    public static String safeSubstring(String str, int start, int end) {
        if (!TextUtils.isEmpty(str) && start >= 0) {
            return str.substring(start, Math.min(end, str.length()));
        }
        return str;
    }

    /**
     * Returns true as soon as the close is scheduled, not when it has happened.
     */
    public static boolean finishActivity(WeakReference<Activity> activityRef) {
        if (activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed()) {
            return false;
        }
        AppUtils.runOnMainThread(() -> {
            // The activity is checked again on the main thread because it may have been destroyed
            // or collected since scheduling.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            Activity tempActivity = activityRef.get();
            tempActivity.onBackPressed();
            if (activityRef.get() != null) {
                // finish follows onBackPressed only if the reference survived it; clearing the
                // reference makes later calls with it return false.
                activityRef.get().finish();
                activityRef.clear();
            }
        });
        return true;
    }

    /**
     * Looks at the package of the field's declared type, not of the class that declares the field,
     * and matches it against the two listed prefixes.
     */
    public static boolean isAppField(Field field) {
        Package pak = field.getType().getPackage();
        return pak != null && pak.getName() != null &&
                (pak.getName().startsWith("com.appharbr") || pak.getName().startsWith("p.haeg.w"));
    }


    public static boolean classExists(String className) {
        try {
            // Loading by name also initializes the class when it is found.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // A missing or empty array matches any value.
    public static <T> boolean arrayContains(T[] array, T value) {
        if (array == null || array.length < 1)
            return true;
        return Arrays.asList(array).contains(value);
    }

    /**
     * Always posts, even from the main thread, so the runnable runs on a later loop pass;
     * runOnMainThread instead runs inline there.
     */
    public static void postToMain(Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * Picks the setting key by format, e.g. bannerRate 0.25 passes about a quarter of banners.
     * Formats not listed keep rate 0, which passes only if nextFloat returns exactly 0.
     */
    public static boolean isFormatRateHit(AdFormat adFormat) {
        double rate = 0;
        switch (adFormat) {
            case BANNER:
                rate = SettingsHolder.INSTANCE.getSettings().getDouble("bannerRate");
                break;
            case NATIVE:
                rate = SettingsHolder.INSTANCE.getSettings().getDouble("nativeRate");
                break;
            case SPLASH_SCREEN:
            case INTERSTITIAL:
            case REWARDED:
            case REWARDED_INTERSTITIAL:
                rate = SettingsHolder.INSTANCE.getSettings().getDouble("fullscreenRate");
                break;
        }
        return new Random().nextFloat() <= rate;
    }

    public static void runOnMainThread(Runnable function) {
        // On the main thread the task runs synchronously and its exceptions are logged rather than
        // rethrown; from other threads it goes to TaskExecutor.execute.
        if (AppUtils.isMainThread()) {
            try {
                function.run();
            } catch (Exception e) {
                SdkLogger.logException(e);
            }
        } else {
            TaskExecutor.getInstance().execute(function);
        }
    }

    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * True only for a foreground process with the given name whose pid is this process's pid, so
     * it reports whether the current process is that named process and in the foreground.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        if (context == null || TextUtils.isEmpty(processName)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !TextUtils.isEmpty(runningAppProcessInfo.processName)
                    && runningAppProcessInfo.processName.equals(processName)
                    && runningAppProcessInfo.pid == android.os.Process.myPid()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainThread() {
        // Looper.isCurrentThread exists from API 23 (M); older versions compare the current thread
        // with the main looper's thread.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? Thread.currentThread() == Looper.getMainLooper().getThread() : Looper.getMainLooper().isCurrentThread();
    }

    /**
     * Each whole match (group 0) is collected, and the set drops duplicate URLs. A null input
     * throws.
     */
    public static Set<String> extractUrlsFromString(String inputString) {
        Set<String> extractedUrls = new HashSet<>();
        Matcher matcher = URL_PATTERN.matcher(inputString);
        while (matcher.find()) {
            String matchedUrl = matcher.group(0);
            extractedUrls.add(matchedUrl);
        }
        return extractedUrls;
    }


    /**
     * Gathers the object's string values through AdJsonUtils.collectStrings and returns the union
     * of URLs found in them; a null object gives an empty set.
     */
    public static Set<String> extractUrls(JSONObject jsonObject) {
        Set<String> uniqueUrls = new HashSet<>();
        if (jsonObject == null) {
            return uniqueUrls;
        }
        List<String> allTextFields = AdJsonUtils.collectStrings(jsonObject);
        for (String textField : allTextFields) {
            uniqueUrls.addAll(extractUrlsFromString(textField));
        }
        return uniqueUrls;
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        TaskExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // text.
            md.update(message.getBytes());
            byte[] digestBytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                // Masking with 0xFF removes sign extension and the zero pad keeps two digits per
                // byte (-1 becomes "ff", 10 becomes "0a"), giving 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string when MD5 is unavailable.
            return "";
        }
    }

}
