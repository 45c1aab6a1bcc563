/*
 * Sets up web view handling for the dialog's page. On a load error it reveals the dialog's reload
 * button and binds a ReloadClickListener for the same web view, URL and dialog, so one press
 * retries the load. HTTP error responses only get the default handling.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.autochips.carplayapp.R;
import com.example.autoservice.MainActivity;

public class ReloadWebViewClient extends WebViewClient {
    public final WebView webView;
    public final AlertDialog dialog;
    public final String url;

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Button reloadButton = dialog.findViewById(R.id.btn_reload);
        reloadButton.setVisibility(View.VISIBLE);
        // A new listener is set on every error and replaces the previous one, so repeated failures
        // leave one listener on the button.
        reloadButton.setOnClickListener(
                new ReloadClickListener(webView, url, dialog, reloadButton));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
    }

    public ReloadWebViewClient(MainActivity activity, WebView webView, AlertDialog dialog, String url) {
        this.webView = webView;
        this.dialog = dialog;
        this.url = url;
    }
}
