// Stand-in for Amazon's APS ad SDK (an ad service, not rebuilt): the class the SDK finds it by.
package com.amazon.aps.ads;

public final class Aps {
}
