/*
 * Displays the combined-order processing detail screen; onCreate only sets its layout, with no
 * data loading or listeners.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;

import com.jd.o2o.lp.app.BaseActivity;

/**
 * 功  能:  合单披处理详情。
 */
public class OrderCombineDetailActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_combine_detail);

    }

}
