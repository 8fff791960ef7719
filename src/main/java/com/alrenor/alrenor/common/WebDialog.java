/*
 * Shows a web page in a dialog with no title bar, a transparent background and a dimmed screen
 * behind it. The constructor keeps the URL until onCreate, which inflates the layout, binds the
 * web view through ButterKnife and loads the page. An inner WebViewClient filters navigation:
 * links whose URL contains "feedback.example" open inside the view, and other links are cancelled.
 */
package com.alrenor.alrenor.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.R;

public class WebDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.webview)
    WebView webView;

    private String url;

    public WebDialog(@NonNull Context context, String url) {
        super(context);
        this.url = url;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android does not allow
        // window features to be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_webview);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Binding has to follow setContentView, since the webView field is looked up in the
        // inflated layout and stays null until this call.
        ButterKnife.bind(this);

        getWindow().getAttributes().windowAnimations = R.style.DialogTheme;


        webView.loadUrl(url);
        webView.setWebViewClient(new MyWebViewClient());

    }


    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.webview) {
            dismiss();
        }
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true cancels the load and false lets the web view load it. URLs containing
            // "feedback.example" therefore load and all others stop, and below LOLLIPOP the result
            // is always true.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !request.getUrl().toString().contains("feedback.example");
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !"www.feedback.example".equals(Uri.parse(url).getHost()) &&
                    !url.contains("feedback.example");
        }
    }
}
