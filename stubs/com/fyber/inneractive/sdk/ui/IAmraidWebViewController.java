// Stand-in for the DT Exchange (Fyber) class IAmraidWebViewController (the ad service is not rebuilt): a type only.
package com.fyber.inneractive.sdk.ui;

public class IAmraidWebViewController {
}
