/*
 * Lists the customer service phone numbers given by Constant.getPhoneInfo. Tapping an entry with a
 * non-blank number opens a "tel:" URI through router, and the left title button shows the settings
 * menu.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.inject.annotation.OnItemClick;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.CallCustomerAdapter;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.menu.MenuManager;

import java.util.List;

/**
 * 呼叫客服联系列表
 */
public class CallCustomerFragment extends BaseFragment {
    @InjectView
    TextView title;
    @InjectView
    ListView listview;

    private CallCustomerAdapter callCustomerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_call_customer, container, false);
        // Injection fills title and listview, which initViews and initData then use.
        Injector.injectInto(this, v);
        initViews();
        initData();
        return v;
    }


    @OnClick(id = R.id.layout_titlebar_left)
    void clickLeft() {
        // The left title button returns to the settings menu.
        MenuManager.getInstantce().show(MenuManager.MenuType.SETTING);
    }

    @OnItemClick(id = R.id.listview)
    void itemClickListView(AdapterView<?> parent, View view, int position, long id) {
        CfgInfoResponse.PhoneItem item = (CfgInfoResponse.PhoneItem) listview.getItemAtPosition(position);
        // Entries with a blank number are ignored. For any other number, "tel:" is prefixed to it
        // as given.
        if (StringUtils.isNotBlank(item.no)) {
            router.openURI("tel:" + item.no);
        }
    }


    private void initViews() {
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.call_the_customer_service_phone);
    }

    private void initData() {
        List<CfgInfoResponse.PhoneItem> phoneItems = Constant.getPhoneInfo();
        callCustomerAdapter = new CallCustomerAdapter(mContext, phoneItems);
        listview.setAdapter(callCustomerAdapter);
    }


}
