/*
 * Confirmation screen shown before registration. The no button only closes it. The yes button
 * forwards the account type number to the lp/register route. onCreate reads that number from the
 * launching intent through initView, so it is set before either button can be used.
 */
package com.jd.o2o.lp.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.zenrorio.saf.inject.annotation.OnClick;

import com.jd.o2o.lp.R;
import com.jd.o2o.lp.app.BaseActivity;

public class UnOpenActivity extends BaseActivity {
    private long accountTypeNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_open);
        initView();
    }


    @OnClick(id = R.id.btn_no)
    void clickBtnNo() {
        finish();
    }

    @OnClick(id = R.id.btn_yes)
    void clickBtnYes() {
        Bundle bundle = new Bundle();
        // The value is forwarded unchanged, so a missing extra reaches the register screen as -1.
        bundle.putLong("accountTypeNo", accountTypeNo);
        router.open("lp/register", mContext, bundle);
    }

    /**
     * Reads the chosen account type from the launching intent; -1 when the extra is missing.
     */
    public void initView() {
        Intent intent = getIntent();
        accountTypeNo = intent.getLongExtra("accountTypeNo", -1);
    }
}
