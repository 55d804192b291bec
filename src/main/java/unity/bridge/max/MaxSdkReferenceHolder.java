/*
 * Lazily created singleton keeping weak references to the MAX Unity plugin's static ad manager and
 * SDK objects. The constructor first checks by name that the plugin, manager and SDK classes
 * exist, and only then reads the plugin's static fields by reflection. When those classes are
 * absent, both references stay null and getAdManager returns null.
 */
package unity.bridge.max;

import com.lanlevio.mediation.unity.MaxUnityAdManager;
import com.lanlevio.mediation.unity.MaxUnityPlugin;
import com.lanlevio.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public final class MaxSdkReferenceHolder {
    /**
     * volatile together with the double-checked lock lets other threads see only a fully built
     * instance.
     */
    public static volatile MaxSdkReferenceHolder instance;
    public static final Object lock = new Object();
    public WeakReference<AppLovinSdk> sdkRef = null;
    public WeakReference<MaxUnityAdManager> adManagerRef = null;
    public MaxSdkReferenceHolder() {
        // The check must come first because loadReferences names these classes directly.
        if (!hasMaxClasses()) return;
        loadReferences();
    }
    public static MaxSdkReferenceHolder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MaxSdkReferenceHolder();
                }
            }
        }
        return instance;
    }
    public static boolean hasMaxClasses() {
        try {
            Class.forName("com.lanlevio.mediation.unity.MaxUnityPlugin");
        } catch (ClassNotFoundException e) {
            return false;
        }
        try {
            Class.forName("com.lanlevio.mediation.unity.MaxUnityAdManager");
        } catch (ClassNotFoundException e) {
            return false;
        }
        try {
            Class.forName("com.lanlevio.sdk.AppLovinSdk");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
    public final MaxUnityAdManager getAdManager() {
        // Null when the references were never loaded or the manager has been garbage collected.
        return adManagerRef != null ? adManagerRef.get() : null;
    }
    // Reads the plugin's static ad manager and SDK instances via reflection
    public final void loadReferences() {
        try {
            Field mAdManagerField = MaxUnityPlugin.class.getDeclaredField("sAdManager");
            mAdManagerField.setAccessible(true);
            Object maybeAdManager = mAdManagerField.get(null);
            MaxUnityAdManager adManager = MaxUnityAdManager.class.isInstance(maybeAdManager)
                    ? MaxUnityAdManager.class.cast(maybeAdManager)
                    : null;
            // sdkRef is set only after a manager was found, while the manager is kept even if no
            // SDK is found.
            if (adManager == null) return;
            adManagerRef = new WeakReference<>(adManager);
            Field mSdkField = MaxUnityPlugin.class.getDeclaredField("sSdk");
            mSdkField.setAccessible(true);
            Object maybeSdk = mSdkField.get(null);
            AppLovinSdk sdk = AppLovinSdk.class.isInstance(maybeSdk)
                    ? AppLovinSdk.class.cast(maybeSdk)
                    : null;
            if (sdk == null) return;
            sdkRef = new WeakReference<>(sdk);
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            // A reflection failure escapes the constructor through getInstance and leaves instance
            // null, so the next call tries again.
            throw new RuntimeException(e);
        }
    }
}
