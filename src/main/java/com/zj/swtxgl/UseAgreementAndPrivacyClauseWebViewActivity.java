/*
 * Shows a web page under a title bar. launch packs the URL and title into intent extras, and
 * initData reads them back. initView must run before initData, because initData writes into the
 * title view and web view that initView looks up. The back button only finishes the activity.
 */
package com.zj.swtxgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class UseAgreementAndPrivacyClauseWebViewActivity extends AppCompatActivity {
    private static final String WEBVIEW_URL = "webview_url";
    private static final String WEBVIEW_TITLE = "webview_title";
    private Button btnBack;
    private TextView tvTitle;
    private WebView webView;
    private String url;
    private String title;

    /**
     * Both values travel as intent extras under the keys above.
     */
    public static void launch(Context context, String url,String title) {
        Intent intent = new Intent(context,UseAgreementAndPrivacyClauseWebViewActivity.class);
        intent.putExtra(WEBVIEW_URL,url);
        intent.putExtra(WEBVIEW_TITLE,title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_agreement_and_privacy_clause_web_view);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.button1);
        tvTitle = (TextView) findViewById(R.id.textView1);
        webView = (WebView) findViewById(R.id.wv_content);
    }

    private void initData() {
        // If an extra is absent, getStringExtra yields null for it.
        url = getIntent().getStringExtra(WEBVIEW_URL);
        title = getIntent().getStringExtra(WEBVIEW_TITLE);
        tvTitle.setText(title);
        webView.loadUrl(url);
    }

    private void bindListener() {
        btnBack.setOnClickListener(v->finish());
    }
}
