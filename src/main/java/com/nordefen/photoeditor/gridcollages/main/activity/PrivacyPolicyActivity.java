/*
 * Shows a remote web page in a WebView under a toolbar titled with the privacy-policy string, with
 * a progress bar and in-page back navigation. onCreate sets up the toolbar, the WebView and two
 * nested clients, and both clients write to the activity's progressBar field. The WebViewClient
 * clears progress when a link is followed and sends mailto links to an ACTION_SEND intent, keeping
 * every other link inside this WebView. The WebChromeClient copies load progress into the bar. The
 * Back key and the toolbar home button step back through WebView history before leaving the
 * activity.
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

public class PrivacyPolicyActivity extends BaseAppCompatActivity {

    private WebView webView=null;
    ProgressBar progressBar;
    @Override
    public void onBackPressed(){
        // webView is assigned in onCreate, so this history check assumes onCreate has already run.
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, because Android rejects feature
        // requests made after the content has been set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_webview);

        // If the toolbar view or the support action bar comes back null, the NullPointerException
        // is logged and the page still loads, just without the toolbar setup.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
            toolbar.setTitle(R.string.private_policy_text);
            toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        this.webView= (WebView)findViewById(R.id.webview);

        this.progressBar= (ProgressBar)findViewById(R.id.pb);
        // A maximum of 100 matches the 0–100 range that WebChromeClient reports in
        // onProgressChanged.
        this.progressBar.setMax(100);
        PrivacyWebViewClient webViewClient=new PrivacyWebViewClient();
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(new PrivacyChromeClient());

        // Any failure to enable JavaScript is swallowed and the page is loaded anyway.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        }catch (Exception e){

        }

        this.webView.loadUrl("https://policies.example/privacy.html");
    }

    private class PrivacyWebViewClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Clears the bar before each navigation this client handles, so the next page's
            // progress starts from zero.
            progressBar.setProgress(0);

            // For a mailto URL that carries a subject parameter, MailTo.parse exposes that subject
            // and it becomes EXTRA_SUBJECT. The recipient goes into EXTRA_EMAIL as a one-element
            // array.
            if (url.startsWith("mailto:")){
                MailTo mailTo=MailTo.parse(url);
                Intent i=new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                i .putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
                // When the URL has no cc, EXTRA_CC is stored as null instead of as an array
                // holding a null element.
                i.putExtra(android.content.Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                i.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());
                startActivity(i);
                // Reloads the current page after handing off the mail intent, so the WebView stays
                // where it was.
                view.reload();
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView that this method has handled the URL. Normal links
            // are loaded explicitly in the else branch, so they stay in this WebView's back
            // history.
            return true;
        }
    }

    private class PrivacyChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // When the load reaches 100 the bar is set back to 0, so a finished page shows an
            // empty bar.
            if (newProgress == 100){
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // home is the toolbar navigation icon enabled through setDisplayHomeAsUpEnabled. After
            // onBackPressed runs, the result of the superclass call is still returned.
            case android.R.id.home:
                onBackPressed();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }
}
