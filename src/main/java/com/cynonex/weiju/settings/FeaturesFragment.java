/*
 * Empty support-library fragment that only exposes its canonical class name as CLASS_NAME.
 */
package com.cynonex.weiju.settings;

import android.support.v4.app.Fragment;

public class FeaturesFragment extends Fragment {
	
	public static final String CLASS_NAME = FeaturesFragment.class.getCanonicalName();

}
