// Stand-in for the mediation SDK's utility class.
package com.lanlevio.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinSdkUtils
{
    public static class Size
    {
        private final int width;
        private final int height;

        public Size(final int width, final int height)
        {
            this.width = width;
            this.height = height;
        }

        public int getWidth()
        {
            return width;
        }

        public int getHeight()
        {
            return height;
        }
    }

    public static boolean isValidString(final String string)
    {
        return !TextUtils.isEmpty( string );
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(final Runnable runnable)
    {
        if ( Looper.myLooper() == Looper.getMainLooper() )
        {
            runnable.run();
        }
        else
        {
            new Handler( Looper.getMainLooper() ).post( runnable );
        }
    }
}
