// Stand-in for the Vungle SDK's obfuscated base of its ad objects (the ad service is not rebuilt): what the
// networks' adapters for other mediators hold as "the Vungle ad".
package com.vungle.ads;

public abstract class f0_2 {
}
