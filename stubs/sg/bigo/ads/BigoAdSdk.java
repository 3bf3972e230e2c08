// Stand-in for the Bigo Ads SDK's entry class (an ad service, not rebuilt): the class the SDK finds it by, with its
// version.
package sg.bigo.ads;

public final class BigoAdSdk {
    public static String getSDKVersionName() {
        return "5.1.0";
    }
}
