/*
 * Lets the user pick a logistics company from the companyList in the session's cfgInfo and
 * forwards the choice to registration. initData fills the adapter, initView reads accountTypeNo
 * from the intent and stores the tapped row in item, and the confirm button sends the company's no
 * together with accountTypeNo to lp/register.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;

import com.jd.o2o.lp.adapter.CourierTypeAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.domain.CfgInfoResponse;

import java.util.List;

public class ChooseLogisticsActivity extends BaseActivity{

    @InjectView
    ListView logisticsListView;
    @InjectView
    TextView btnSure;

    private CourierTypeAdapter adapter;
    private List<CfgInfoResponse.Item> list;
    private CfgInfoResponse.Item item;
    /**
     * Taken from the launching intent, defaulting to -1 when the extra is missing, and passed on
     * unchanged.
     */
    long accountTypeNo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_logistics);

        initData();
        initView();
    }

    /**
     * Reads item, which is assigned only when a row is clicked.
     */
    @OnClick(id = R.id.btn_sure)
    void clickBtnSure(){
        Bundle data = new Bundle();
        data.putLong("logisticsNo", item.no);
        data.putLong("accountTypeNo", accountTypeNo);
        router.open("lp/register", mContext, data);
    }

    void initData(){
        CfgInfoResponse cfg = (CfgInfoResponse)app.session.get("cfgInfo");
        // When companyList is null, no adapter is set and initView skips its selection reset.
        if (cfg.result.companys.companyList != null){
            list = cfg.result.companys.companyList;
            adapter = new CourierTypeAdapter(mContext, list);
            logisticsListView.setAdapter(adapter);
        }
    }

    void initView(){
        accountTypeNo = getIntent().getLongExtra("accountTypeNo", -1);
        if (adapter != null) {
            adapter.setSelect(-1);
        }
        // Marks the tapped row, redraws the list and shows the confirm button.
        logisticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelect(position);
                adapter.notifyDataSetInvalidated();
                item = list.get(position);
                btnSure.setVisibility(View.VISIBLE);
            }
        });
    }
}
