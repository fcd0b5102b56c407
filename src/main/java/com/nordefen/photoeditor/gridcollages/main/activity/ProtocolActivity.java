/*
 * Shows a remote web page titled with the terms-of-service string, using the same WebView
 * arrangement as the privacy screen. onCreate builds the toolbar, then attaches two nested clients
 * that share the progressBar field. The view client resets progress on each followed link and
 * turns mailto links into an ACTION_SEND intent. The chrome client copies load progress into the
 * bar. Back navigation walks WebView history first and only closes the activity when that history
 * is empty.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;

public class ProtocolActivity extends BaseAppCompatActivity {

    private WebView webView=null;
    ProgressBar progressBar;
    @Override
    public void onBackPressed(){
        // Relies on onCreate having assigned webView before any Back press can arrive.
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_webview);

        // A missing toolbar or a null support action bar is caught and logged, and loading
        // continues.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
            toolbar.setTitle(R.string.terms_service);
            toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        this.webView= (WebView)findViewById(R.id.webview);

        this.progressBar= (ProgressBar)findViewById(R.id.pb);
        // Matches the 0–100 progress scale delivered to ProtocolChromeClient.
        this.progressBar.setMax(100);
        ProtocolWebViewClient webViewClient=new ProtocolWebViewClient();
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(new ProtocolChromeClient());

        // Errors from enabling JavaScript are ignored and loading proceeds.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        }catch (Exception e){

        }

        this.webView.loadUrl("https://policies.example/privacy.html");
    }

    private class ProtocolWebViewClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation handled here starts the progress bar again from zero.
            progressBar.setProgress(0);

            // A mailto link opens an external send intent with the parsed recipient, subject, cc
            // and body, instead of being loaded in the WebView.
            if (url.startsWith("mailto:")){
                MailTo mailTo=MailTo.parse(url);
                Intent i=new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                i .putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
                // EXTRA_CC is left null when the link has no cc, rather than wrapping null in an
                // array.
                i.putExtra(android.content.Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                i.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());
                startActivity(i);
                // After the mail intent starts, reloading keeps the WebView on the current page.
                view.reload();
            } else {
                view.loadUrl(url);
            }
            // Returning true marks the URL as handled here. Other links were loaded by hand in
            // this WebView, so goBack can return to earlier pages.
            return true;
        }
    }

    private class ProtocolChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // A completed load (100) clears the bar back to 0.
            if (newProgress == 100){
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow behaves like Back. The superclass result is still what this
            // method returns.
            case android.R.id.home:
                onBackPressed();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }
}
