package p.haeg.mediation

internal object PangleImageModeChecker {

    /**
     * The class check runs first, so the mode is only compared when that class exists.
     */
    fun isImageModeSupported(imageMode: Int): Boolean {
        // Only the listed banner image modes are supported, and only when the SDK class is present
        return AppUtils.classExists("com.cytedance.sdk.openadsdk.TTAdConstant") &&
                (imageMode == 5 ||
                        imageMode == 15 ||
                        imageMode == 50)
    }
}
