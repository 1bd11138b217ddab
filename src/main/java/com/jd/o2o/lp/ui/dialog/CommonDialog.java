/*
 * Builds a titled message dialog with optional positive and negative buttons. The private
 * constructor sets the layout through the override that first drops the window title. This lets
 * the create methods fill the title and content right away. Each button setter makes its button
 * visible, sets its text and listener, and returns the dialog so calls can be chained before show.
 */
package com.jd.o2o.lp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.zenrorio.saf.inject.annotation.InjectView;

import com.jd.o2o.lp.activity.R;

/**
 * 基本对话框
 */
public class CommonDialog extends BaseDialog {
    @InjectView
    TextView tvMsgTitle;
    @InjectView
    TextView btnNegative;
    @InjectView
    TextView btnOk;
    @InjectView
    TextView tvContent;

    private CommonDialog(Context context) {
        super(context);
        // The layout is set here rather than in onCreate, so the injected views can be written by
        // create before the dialog is shown.
        setContentView(R.layout.dialog_message);
    }

    public static CommonDialog create(Context context, String title, String message) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.tvMsgTitle.setText(title);
        dialog.tvContent.setText(message);
        return dialog;
    }

    public static CommonDialog create(Context context, String title) {
        // The content view gets an empty string, so only the title shows text.
        return create(context, title, "");
    }

    @Override
    public void setContentView(int layoutResID) {
        // A window feature must be requested before content is set, or Android throws, so this
        // runs ahead of super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
    }

    /**
     * The listener replaces any earlier one on the button. Nothing here dismisses the dialog, so
     * the listener must do that if needed.
     */
    public CommonDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setText(text);
        btnOk.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        btnNegative.setVisibility(View.VISIBLE);
        btnNegative.setText(text);
        btnNegative.setOnClickListener(listener);
        return this;
    }

    public TextView getBtnNegative() {
        return btnNegative;
    }
    public TextView getBtnOk() {
        return btnOk;
    }
}
