/*
 * Shows an exam message with an image OK button that dismisses it. The constructor only stores the
 * text. onCreate puts it in the view once the layout exists, and setMsg replaces it later, but
 * only with non-blank text.
 */
package com.jd.o2o.lp.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;

/**
 * 考试对话框
 */
public class ExamDialog extends BaseDialog {

	@InjectView
	TextView message;
	@InjectView
	ImageView btnOk;

    private String msg;

	public ExamDialog(Context context, int theme,String msg) {
		super(context, theme);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_exam);
        // The view does not exist in the constructor, so the stored text is applied here after the
        // layout is set.
        message.setText(msg);
		setCanceledOnTouchOutside(true);
	}

    public void setMsg(String msg){
        // Blank or null text is ignored and the current message stays.
        if(StringUtils.isNotBlank(msg)){
            message.setText(msg);
        }
    }

	@OnClick(id = R.id.btnOk)
	void clickBtnOk(){
        dismiss();
	}
}
