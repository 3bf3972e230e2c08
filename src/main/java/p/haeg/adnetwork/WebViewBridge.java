/*
 * Declares operations on a WebView held through a WeakReference. These cover loading URLs,
 * injecting scripts, checking whether scripts given by name or as a JSON array are allowed, and
 * lifecycle control: pause, resume, stop, release and clear.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

public interface WebViewBridge {

  /**
   * Both the reference and the URL may be null here, unlike the other methods.
   */
  void loadUrl(@Nullable WeakReference<WebView> webView, @Nullable String url, boolean headerOnly);

  void injectScript(@NonNull WeakReference<WebView> webViewRef, boolean headerOnly,
      @NonNull String script);

  void release();

  void stop();

  void resume();

  void pause();

  boolean isAllowedByNames(@NonNull WeakReference<WebView> webViewRef, boolean headerOnly,
      @NonNull Set<String> scriptNames);

  boolean isAllowedByJson(@NonNull WeakReference<WebView> webViewRef, boolean headerOnly,
      @NonNull JSONArray scripts);

  void clear();
}
