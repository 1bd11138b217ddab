/*
 * Shows a dialog listing phone entries through CallCustomerAdapter. Tapping a row closes the
 * dialog and, if that entry has a non-blank number, opens the dialer with it; the cancel button
 * only closes. The views are bound when setContentView runs in onCreate, so callList can only be
 * used after that call.
 */
package com.jd.o2o.lp.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.CallCustomerAdapter;
import com.jd.o2o.lp.domain.CfgInfoResponse;

import java.util.List;

/**
 * 拨打电话: lists the order's phone numbers; picking one opens the dialer with it.
 */
public class CallDialog extends BaseDialog {

    @InjectView
    ListView callList;

    private Context mContext;
    private List<CfgInfoResponse.PhoneItem> phoneList;

    public CallDialog(Context context, List<CfgInfoResponse.PhoneItem> phoneList) {
        super(context);
        // The Context is kept for the adapter and for starting the dialer.
        this.mContext = context;
        this.phoneList = phoneList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call);
        setCanceledOnTouchOutside(true);

        final CallCustomerAdapter adapter = new CallCustomerAdapter(mContext, phoneList);
        callList.setAdapter(adapter);
        callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CfgInfoResponse.PhoneItem item = adapter.getItem(position);
                // Dismisses first, so the dialog also closes for an entry with no usable number.
                dismiss();
                if (item != null && StringUtils.isNotBlank(item.no)) {
                    dial(item.no);
                }
            }
        });
    }

    private void dial(String no) {
        // ACTION_DIAL only fills the number into the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + no.trim()));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e("no dialer for " + no, e);
        }
    }

    @OnClick(id = R.id.callCancel)
    void clickCancel() {
        dismiss();
    }
}
