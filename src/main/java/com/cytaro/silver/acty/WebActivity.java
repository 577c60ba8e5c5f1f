/*
 * Shows a web page in a WebView, taking the address and title from static fields on Application.
 * The screen closes at once if the address is null. Links load in the same WebView, except links
 * with one custom scheme, which go to the system as a view intent.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontTextView;

public class WebActivity extends Activity{

    private WebView webView;
    private FontTextView titleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_web);
        Util.setStatusBarColor(this, R.color.grey_6);

        webView = findViewById(R.id.webview);
        titleText = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The return stops the rest of onCreate from setting up a WebView for a screen that is
        // already finishing.
        if(Application.tempSoupUrl==null){
            finish();
            return;
        }
        // The header shows the stored title. onReceivedTitle only calls super, so the page's own
        // title never replaces it.
        titleText.setText(Application.tempSoupTitle);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // This later call replaces the one above, so LOAD_DEFAULT is the cache mode in effect.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("hwfastapp://")) {//快应用链接交给系统打开
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {//防止crash
                    return false;
                }
                LogHelper.i(WebActivity.class.getClass(), "shouldOverrideUrlLoading " + url);
                view.loadUrl(url);
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // The page loads only after the settings and both clients are in place.
        webView.loadUrl(Application.tempSoupUrl);
    }



    @Override
    protected void onPause() {
        // Only the default pause runs; the WebView is not paused along with the screen.
        super.onPause();
    }

}
