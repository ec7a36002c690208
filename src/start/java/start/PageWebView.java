package start;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Robolectric's WebView runs no page: this shadow hands each URL the app loads (the javascript:
 * callbacks to the page among them) to the start as it happens, then loads it as ShadowWebView does.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    static volatile Consumer<String> sink;
    /** The page loaded last (not a javascript: URL). */
    volatile String page;

    private static void tell(String url) {
        Consumer<String> s = sink;
        if (s != null) {
            s.accept(url);
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url); // ShadowWebView passes it on to loadUrl(url, headers), which tells
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (!url.startsWith("javascript:")) {
            page = url;
        }
        tell(url);
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        tell("javascript:" + script);
        super.evaluateJavascript(script, callback);
    }
}
