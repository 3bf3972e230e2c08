/*
 * Wraps a WebView ValueCallback so it runs at most once and never throws: exceptions are logged
 * and reported, and OutOfMemoryError is only logged.
 */
package p.haeg.adnetwork;

import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

public class SafeValueCallback<T> implements ValueCallback<T> {
	public ValueCallback<T> delegate;

	public SafeValueCallback(@Nullable ValueCallback<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onReceiveValue(T value) {
		try {
			if (delegate != null) delegate.onReceiveValue(value);
		} catch (Exception e) {
			Logger.log(e);
			ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
		} catch (OutOfMemoryError e) {
			Logger.log(e);
		} finally {
			// Clearing the delegate in finally makes any later onReceiveValue a no-op, even after
			// a failure.
			delegate = null;
		}
	}
}
