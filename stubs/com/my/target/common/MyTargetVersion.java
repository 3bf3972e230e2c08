// Stand-in for the myTarget ad SDK (an ad service, not rebuilt): its version constant.
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.22.1";
}
