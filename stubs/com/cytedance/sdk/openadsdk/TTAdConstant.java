// Stand-in for the Pangle SDK's constants class: the ad-quality code only checks that it is present.
package com.cytedance.sdk.openadsdk;

public final class TTAdConstant {
    private TTAdConstant() {
    }
}
