/*
 * Shows one of two policy pages in a WebView with JavaScript enabled, picking the page and title
 * from the Type extra; any click closes the screen.
 */
package am2.driverapp.activity;

import am2.driverapp.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class AgreeActivity extends Activity {

    private WebView mWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);

        String url;
        // Type 1, also the default when the extra is missing, selects the first title and page;
        // every other value selects the second.
        if (getIntent().getIntExtra("Type",1) == 1){
            ((TextView)findViewById(R.id.more_title_txt)).setText("개인정보 수집 및 이용 동의");
            url =  "http://driver-policy.example/policy/";

        } else {
            ((TextView)findViewById(R.id.more_title_txt)).setText("위치정보 이용약관");
            url =  "http://driver-policy.example/policy/index2.php";
        }

        mWeb = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWeb.getSettings();

        webSettings.setJavaScriptEnabled(true);
        mWeb.loadUrl(url);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.setWebViewClient(new WebViewClient());
    }



    public void onClick(View v) {
        finish();
    }

}
