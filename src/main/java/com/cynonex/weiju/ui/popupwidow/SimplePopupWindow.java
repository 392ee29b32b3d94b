package com.cynonex.weiju.ui.popupwidow;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynonex.weiju.R;

import java.util.List;

/**
 * A popup listing a few choices as text rows. The content view is (or holds) a ListView; a tap on
 * a row goes to the given listener with the row's position. Touching outside closes the popup.
 */
public class SimplePopupWindow extends PopupWindow {

    public SimplePopupWindow(int width, int height, List<String> items, View contentView,
            AdapterView.OnItemClickListener listener) {
        super(contentView, width, height, true);
        ListView listView = findListView(contentView);
        listView.setAdapter(new ArrayAdapter<String>(contentView.getContext(),
                R.layout.simple_popup_window_item, items));
        listView.setOnItemClickListener(listener);
        // A background lets the popup close on an outside touch or the back key.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
