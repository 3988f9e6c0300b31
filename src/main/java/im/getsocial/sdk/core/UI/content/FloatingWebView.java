/*
 * Shows a web page with the given title in a content view, stacking a full-size web view over a
 * hidden connection-lost placeholder in one frame. Before loading, it wipes cookies, enables
 * JavaScript and turns the loading state on until the page finishes. A load error hides the web
 * view and reveals the placeholder. The inner SafeWebView consumes the back key, stepping back
 * through page history when it can.
 */
package im.getsocial.sdk.core.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.strings.Localisation;

@SuppressLint("ViewConstructor")
public class FloatingWebView extends ContentView {

    SafeWebView webView;
    EmptyView emptyView;

    @SuppressLint("SetJavaScriptEnabled")
    public FloatingWebView(Context context, String title, String url) {
        super(context);
        setTitle(title);

        // The sync manager must exist before CookieManager is used on older Android versions.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears the cookie store that all of the app's web views share, so the page opens with no
        // earlier session.
        cookieManager.removeAllCookie();

        // A zero height with weight 1 makes the frame fill whatever vertical space the static area
        // leaves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(layoutParams);
        addStaticView(frameLayout);

        emptyView = new EmptyView(context);
        // Hidden until onReceivedError shows it.
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView);
        emptyView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-network-placeholder.bg-image"));
        emptyView.setEmptyTitle(Localisation.getLanguageStrings().ConnectionLostTitle);
        emptyView.setEmptyText(Localisation.getLanguageStrings().ConnectionLostMessage);

        webView = new SafeWebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.requestFocus(View.FOCUS_UP | View.FOCUS_DOWN);
        frameLayout.addView(webView);
        webView.loadUrl(url);
        // Loading stays on until onPageFinished turns it off.
        setLoading(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps the page for the placeholder; nothing here brings the web view back.
                emptyView.setVisibility(VISIBLE);
                webView.setVisibility(GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }
        });
    }

    class SafeWebView extends WebView {
        public SafeWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result;
            // Back key-down events are always consumed, even with no history to go back to, so
            // they do not reach other handlers while the web view has focus.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (canGoBack()) {
                    goBack();
                }
                result = true;
            } else {
                // Every other key goes through normal WebView handling.
                result = super.onKeyDown(keyCode, event);
            }
            return result;
        }
    }

}
