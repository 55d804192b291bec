// Stand-in for the Mintegral SDK's configuration constants: its version field.
package com.nbridge.msdk.out;

public class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.8.0";
}
