/*
 * Holds a width and height for an ad, starting from the init helper's per-format defaults and
 * optionally overridden by caller-supplied values. With no AppHarbr context the defaults are 0 by
 * 0. An override applies only when it is a positive Integer, so null, zero or negative values keep
 * the default; the bare two-Integer constructor skips the defaults entirely.
 */
package p.haeg.mediation;

import android.content.res.Configuration;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class AdSizes {
    public int width;
    public int height;

    public AdSizes(AdFormat adFormat) {
        if (AppHarbr.getContext() == null){
            width = 0;
            height = 0;
        } else {
            // In portrait the default width/height are used as is, in landscape they are swapped
            if (AppHarbr.getContext().getResources().getConfiguration().orientation < Configuration.ORIENTATION_LANDSCAPE) {
                width = AdapterManager.getInstance().getInitHelper().getWidth(adFormat);
                height = AdapterManager.getInstance().getInitHelper().getHeight(adFormat);
            } else {
                width = AdapterManager.getInstance().getInitHelper().getHeight(adFormat);
                height = AdapterManager.getInstance().getInitHelper().getWidth(adFormat);
            }
        }
    }

    /**
     * Each dimension is overridden on its own; for example, (null, 250) keeps the default width
     * and sets the height to 250.
     */
    public AdSizes(AdFormat adFormat, Integer customWidth, Integer customHeight){
        this(adFormat);
        if (customWidth !=  null && customWidth > 0){
            width = customWidth;
        }
        if (customHeight !=  null && customHeight > 0){
            height = customHeight;
        }
    }

    public AdSizes(AdFormat adFormat, Object customWidth, Object customHeight){
        this(adFormat);
        // Both values must be Integer for either override to apply; an Integer width paired with a
        // Long height keeps both defaults.
        if (customWidth instanceof Integer && customHeight instanceof Integer){
            try {
                if ((Integer) customWidth > 0){
                    width = (Integer) customWidth;
                }
                if ((Integer) customHeight > 0){
                    height = (Integer) customHeight;
                }
            } catch (ClassCastException ex){
                SdkLogger.logException(ex);
            }
        }
    }

    /**
     * Takes the sizes exactly as given, with no format defaults and no positivity check; a null
     * becomes 0.
     */
    public AdSizes(Integer customWidth, Integer customHeight){
        width = customWidth != null ? customWidth : 0;
        height = customHeight != null ? customHeight : 0;
    }

    public int getHeight() {
        return height;
    }
    public int getWidth() {
        return width;
    }

}
