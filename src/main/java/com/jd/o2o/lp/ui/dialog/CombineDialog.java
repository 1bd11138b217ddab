/*
 * Shows a merged-order notice in a themed dialog. onCreate sets the combine layout. setData then
 * copies the freight amount, message and title from a CombOrderPush into the injected text views.
 * The OK button only dismisses the dialog.
 */
package com.jd.o2o.lp.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.CombOrderPush;

/**
 * 合单对话框
 */
public class CombineDialog extends BaseDialog {

	@InjectView
	TextView totalYunfei;
	@InjectView
	TextView messageTxt;

	@InjectView
	TextView titleText;

	public CombineDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setData(CombOrderPush orderPush){
		try {
			// Commas are stripped before the unit is added, so "1,200.50" shows as "1200.50元". A
			// fail here is printed and skipped, and the message and title are still set.
			if(StringUtils.isNotEmpty(orderPush.freightMoney)){
				totalYunfei.setText(orderPush.freightMoney.replace(",","")+"元");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty fields leave whatever text the view already had.
		if(StringUtils.isNotEmpty(orderPush.orderMessage)) {
			messageTxt.setText(orderPush.orderMessage);
		}

		if(StringUtils.isNotEmpty(orderPush.title)){
			titleText.setText(orderPush.title);
		}
	}

    public void setMsg(String msg){
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_combine);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The OK button of the combine layout.
	 */
	@OnClick(id = R.id.btn_combine_ok)
	void clickBtnOk(){
        dismiss();
	}
}
