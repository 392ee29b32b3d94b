/*
 * A one-button prompt dialog built on BaseDialog: it supplies its layout, finds its views in
 * initialize, and needs its message set before show. By default the button cancels the dialog,
 * unless setContent installs another listener. After the first layout pass the main layout is
 * widened to two thirds of the screen.
 */
package com.cynonex.weiju.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cynonex.weiju.R;

public class SimplePromptDialog extends BaseDialog {

    private String mPrompt;

    TextView mPromptTextView;
    View mMainLayout;
    private View mButton;

    public SimplePromptDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_simple_prompt;
    }

    @Override
    protected void initialize(View view) {
        mMainLayout = view.findViewById(R.id.dialog_simple_layout);
        mPromptTextView = (TextView) view.findViewById(R.id.dialog_simple_prompt);
        mButton = view.findViewById(R.id.dialog_simple_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel only while the dialog is showing; at any other time the click does
                // nothing.
                if (isShowing()) {
                    cancel();
                }
            }
        });

        mPromptTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first call so the width is set only once. For
                // example, a 1080 px wide screen gives a 720 px layout.
                mPromptTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                DisplayMetrics dm
                        = getContext().getResources().getDisplayMetrics();
                mMainLayout.getLayoutParams().width = dm.widthPixels * 2 / 3;
                mMainLayout.requestLayout();
            }
        });
    }

    public void setPrompt(String prompt) {
        mPrompt = prompt;
        // A null or empty prompt falls back to the app_name string.
        if (TextUtils.isEmpty(mPrompt)) {
            mPrompt = getContext().getResources().getString(R.string.app_name);
        }
        mPromptTextView.setText(mPrompt);
    }

    public void setPrompt(int promptResId) {
        String prompt = getContext().getResources().getString(promptResId);
        setPrompt(prompt);
    }

    public void setContent(String prompt, View.OnClickListener buttonListener) {
        setPrompt(prompt);
        // This replaces the default listener that cancels, so the given listener must close the
        // dialog itself if that is wanted.
        mButton.setOnClickListener(buttonListener);
    }

    public void setContent(int promptResId, View.OnClickListener buttonListener) {
        setPrompt(promptResId);
        mButton.setOnClickListener(buttonListener);
    }

    @Override
    public void show() {
        // mPrompt starts null, so show throws until a prompt has been set through setPrompt or
        // setContent.
        if (TextUtils.isEmpty(mPrompt)) {
            throw new NullPointerException("PromptDialog's prompt is null, Please call setPrompt");
        }
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
