package com.cynonex.weiju.discovery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.weiju.AppRunner;
import com.cynonex.weiju.ui.homepage.MainActivity;
import com.cynonex.weiju.ui.homepage.discovery.DiscoveryListAdapter;

/**
 * What the discovery tests share: the main screen on its discovery tab, and a tap on a row of a
 * list by the text it shows.
 */
final class Discovery {

    private Discovery() {
    }

    /** Signs in, starts the main screen and taps the discovery tab (18). */
    static Activity openTab(String phone, String password) {
        AppRunner.signIn(phone, password);
        Activity main = AppRunner.start(MainActivity.class);
        AppRunner.withTag(main, 18).performClick();
        // The rows and the footer are laid out; the pager has scrolled to the tab.
        AppRunner.waitUntil(() -> list(main) != null && list(main).getCount() > 1
                && list(main).getChildCount() == list(main).getCount(), 5000);
        AppRunner.settle(300);
        return main;
    }

    /** The discovery tab's list. */
    static AdapterView<?> list(Activity main) {
        return find(main.getWindow().getDecorView());
    }

    private static AdapterView<?> find(View view) {
        if (view instanceof ListView) {
            Adapter adapter = ((ListView) view).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof DiscoveryListAdapter) {
                return (ListView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRunner.texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppRunner.texts(list));
    }

    /** The text of a text view of the activity with that id. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
