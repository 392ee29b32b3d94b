package com.cynonex.weiju.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Small helpers for filling views.
 */
public class ViewUtils {

    /** Shows the content text followed by the tip text, the tip in the view's link colour. */
    public static void setTipText(Context context, int contentRes, int tipRes, TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder(context.getText(contentRes));
        text.append(' ');
        int start = text.length();
        text.append(context.getText(tipRes));
        text.setSpan(new ForegroundColorSpan(textView.getLinkTextColors().getDefaultColor()), start,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }
}
