/*
 * Shows a browser fragment configured by the bundle passed under "com.cynonex.weiju.bundle" and
 * finishes at once when no such bundle is given. The same bundle supplies the title, with a
 * default string, and becomes the fragment's arguments.
 */
package com.cynonex.weiju.ui.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.cynonex.weiju.R;
import com.cynonex.weiju.ui.activity.BaseActivity;

public class BrowserActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getBundleExtra("com.cynonex.weiju.bundle");
        }
        
        if (bundle == null) {
            finish();
        } else {
            setTitle(bundle.getString("com.cynonex.weiju.browser.title", getString(R.string.common_browser_title_default)));
            
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is looked up by tag first, so after recreation the restored instance is
            // reused instead of a second one being added to emptyContainer.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(BrowserFragment.TAG);
            if (fragment == null) {
                fragment = Fragment.instantiate(this, BrowserFragment.class.getName(), bundle);
            }
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.emptyContainer, fragment, BrowserFragment.TAG);
            }
            transaction.commit();
        }
    }
}
