package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.yf.smart.weloopx.app.BaseActivity;

/** A web page of the server: the "title" and "url" extras. */
public class MoreProductActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView page = new WebView(this);
        setContentView(page);
        // Both the title and the page address come from the launching intent's extras.
        page.loadUrl(getIntent().getStringExtra("url"));
    }
}
