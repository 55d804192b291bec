// Stand-in for the myTarget SDK's version constant.
package com.nz.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.21.0";
}
