package p.haeg.adnetwork

import java.util.concurrent.CancellationException

/** Stops a fullscreen time limit while the ad's activity is in the background, keeping the time spent. */
class TimeLimitCancellation : CancellationException("The ad's activity stopped")
