// Stand-in for the Nimbus SDK's entry class: its version field.
package com.adsbynimbus;

public class Nimbus {
    public static final String version = "2.20.0";
}
