package com.timetop.shark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Stand-in for the SharkBrowser in-app browser SDK (not served by any registry): open() shows the
 * page it is given in a plain WebView screen.
 */
public class SharkBrowser extends Activity {

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, SharkBrowser.class).setData(Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        setContentView(page);
        page.loadUrl(getIntent().getDataString());
    }
}
