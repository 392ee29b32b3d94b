package com.cynonex.weiju.ui.browser;

import android.os.Bundle;

/**
 * Browser for links from the menus, a scanned QR code and the life and discovery entries. A name
 * the entry carries in "com.cynonex.weiju.title" replaces the title of the page bundle.
 */
public class CommonBrowserActivity extends BrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().hasExtra("com.cynonex.weiju.title")) {
            setTitle(getIntent().getStringExtra("com.cynonex.weiju.title"));
        }
    }
}
