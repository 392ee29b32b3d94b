package com.cynonex.weiju.ui.browser;

/**
 * Browser for the app's own pages (feedback from the drawer, about from the settings): the page
 * and its title come in the "com.cynonex.weiju.bundle" extra, as BrowserActivity reads it.
 */
public class WeijuBrowserActivity extends BrowserActivity {
}
