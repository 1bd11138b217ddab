/*
 * Shows one day's income and expenditure details chosen from a calendar. onCreate registers the
 * activity as the calendar's listener and loads today's date; each date click clears the list and
 * starts a new GetDayIncomeTask. The task posts the user id and date to the day-income API and
 * stores the parsed reply in the activity field inAndExResponse. When the task finishes on the UI
 * thread, it either builds an income block and an expenditure block, each with clickable rows, or
 * shows the empty-state image. The empty state also covers a failed or unparsed response.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.IncomeAndExpenditureResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.ui.MyCalendar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 明细日历视图
 */
public class CalendarActivity extends BaseActivity implements MyCalendar.OnClickMyCalendarListener {

    @InjectView
    private MyCalendar myCalendar;

    @InjectView
    private LinearLayout dataRoot;

    @InjectView
    private ImageView noData;

    private LayoutInflater mInflater;

    //获取收支明细
    private GetDayIncomeTask dayIncomeTask;
    /**
     * Shared between the task's background step, which writes it, and onPostExecute, which reads
     * it.
     */
    private IncomeAndExpenditureResponse inAndExResponse;

    /**
     * Type codes that showDataView uses to pick each block's color, title and icons.
     */
    private final int TYPE_INCOME = 1;
    private final int TYPE_EXPENDITURE = 2;
    private final String TITLE_INCOME = "收入总额(元)";
    private final String TITLE_EXPENDITURE = "支出总额(元)";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Uses the injected myCalendar, so injection must have filled it by this point.
        myCalendar.setMyCalendarListener(this);
        initData();
    }

    private void initData(){
        // Formats today's date as yyyy-MM-dd, the same string form that onClickDate passes on.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(date);
        getDataOfDay(str);
    }

    @OnClick(id = R.id.backRoot)
    public void clickBackRoot() {
        this.finish();
    }

    @OnClick(id = R.id.next)
    public void clickNext(){
    }

    /**
     * 获取当天的收支明细
     * @param date
     */
    private void getDataOfDay(final String date){
        dayIncomeTask = new GetDayIncomeTask(date);
        AsyncTaskExecutor.executeAsyncTask(dayIncomeTask, new String[0]);
    }

    private void showDataOfDay(IncomeAndExpenditureResponse.IncomeAndExpenditure data, String date){
        // Empty state when there is no data or when neither list passes Lists.isNoBlank; one
        // non-blank list is enough to show blocks.
        if(data == null || (!Lists.isNoBlank(data.incomeList) && !Lists.isNoBlank(data.expenditureList))){
            showNoDataOfDay();
        }else{
            showDataList(data, date);
        }
    }

    private void showDataList(IncomeAndExpenditureResponse.IncomeAndExpenditure data, String date){
        // Does not clear dataRoot; onClickDate clears it before each new load.
        noData.setVisibility(View.GONE);
        showData(data, date);
    }

    private void showData(IncomeAndExpenditureResponse.IncomeAndExpenditure data, String date){
        List<IncomeAndExpenditureResponse.DetailModel> incomeList = data.incomeList;
        // Each block is built only for a non-blank list, with income handled before expenditure.
        if(Lists.isNoBlank(incomeList)){
            showDataView(TYPE_INCOME, data.incomeImage, data.incomeTotal, incomeList, date);
        }

        List<IncomeAndExpenditureResponse.DetailModel> expenditureList = data.expenditureList;
        if(Lists.isNoBlank(expenditureList)){
            showDataView(TYPE_EXPENDITURE, data.expenditureImage, data.expenditureTotal, expenditureList, date);
        }
    }

    private void showDataView(int type, String iconUrl, String totalCount, final List<IncomeAndExpenditureResponse.DetailModel> dataList, final String date){
        // The inflater is created on first use and then reused for the block and all of its rows.
        if(mInflater == null ){
            mInflater = LayoutInflater.from(mContext);
        }
        // These are final, so every switch branch must assign them; an unknown type gets 0 for
        // both and keeps a null title.
        final int color, detailDefaultIcon;
        String titleStr = null;
        int defaultIcon = 0;
        switch (type){
            case TYPE_INCOME:
                color = R.color.date_select_bg_color;
                titleStr = TITLE_INCOME;
                defaultIcon = R.mipmap.icon_income;
                detailDefaultIcon = R.mipmap.icon_income_default;
                break;
            case TYPE_EXPENDITURE:
                color = R.color.date_today_bg_color;
                titleStr = TITLE_EXPENDITURE;
                defaultIcon = R.mipmap.icon_expenditure;
                detailDefaultIcon = R.mipmap.icon_expenditure_default;
                break;
            default:
                color = 0;
                detailDefaultIcon = 0;
                break;

        }
        // For example, TYPE_EXPENDITURE gives date_today_bg_color, the expenditure title and the
        // expenditure icons.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.cell_my_count, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.totalImg);
        TextView title = (TextView) layout.findViewById(R.id.totalTitle);
        TextView count = (TextView) layout.findViewById(R.id.totalCount);
        // The icon URL is a fixed prefix plus iconUrl; defaultIcon is passed as the default image
        // id.
        app.imageLoader.displayImage("http://storage.example/expense/android/" + iconUrl, icon, defaultIcon);
        title.setText(titleStr);
        // String concatenation makes a null total show as the text null rather than throwing.
        count.setText(totalCount + "");
        // color holds a color resource id, so it must be resolved through getColor before it is
        // applied.
        count.setTextColor(mContext.getResources().getColor(color));

        addCountDetail(layout, dataList, color, detailDefaultIcon, date);
        // Income goes to index 0 so it sits above any block already present; if dataRoot is empty,
        // it is simply appended.
        if(type == TYPE_INCOME && dataRoot.getChildCount() > 0){
            dataRoot.addView(layout, 0);
        }else{
            dataRoot.addView(layout);
        }

    }

    /**
     * Adds one row per model to the block, all tinted with the block's color.
     */
    private void addCountDetail(LinearLayout layout, final List<IncomeAndExpenditureResponse.DetailModel> dataList, final int color, final int detailDefaultIcon, final String date){    //明细
        for(int i = 0; i < dataList.size(); i++){
            final IncomeAndExpenditureResponse.DetailModel model = dataList.get(i);
            View view = mInflater.inflate(R.layout.cell_my_count_detail, null);
            View line = view.findViewById(R.id.line);
            ImageView img = (ImageView)view.findViewById(R.id.img);
            TextView text = (TextView)view.findViewById(R.id.text);
            TextView value = (TextView)view.findViewById(R.id.value);
            // GONE on the first row removes its divider and the space it takes. Later rows use
            // INVISIBLE, which keeps the space but does not draw the divider.
            if(i == 0){
                line.setVisibility(View.GONE);
            }else{
                line.setVisibility(View.INVISIBLE);
            }
            app.imageLoader.displayImage("http://storage.example/expense/android/" + model.Image, img, detailDefaultIcon);
            text.setText(model.text);
            value.setText(model.value + "");

            value.setTextColor(mContext.getResources().getColor(color));

            //注册点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here this is the anonymous OnClickListener, not the activity.
                    dataPoint4ClickEvent(this, null, null, "BalanceSheet");
                    // The detail screen gets the model key as optionType, the row text as its
                    // title, the day that was loaded and the color resource id.
                    Bundle bundle = new Bundle();
                    bundle.putInt("optionType", model.key);
                    bundle.putString("activityTitle", model.text);
                    bundle.putString("detailDate", date);
                    bundle.putInt("color", color);
                    router.open("lp/credit_detail", mContext, bundle);
                }
            });
            layout.addView(view);
        }
    }

    private void showNoDataOfDay(){
        // Removes any blocks so that only the empty-state image shows.
        dataRoot.removeAllViews();
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickDate(String formateDate) {
        dataPoint4ClickEvent(this, null, null, "ChooseDate");
        // Clearing first keeps the blocks of the new day from stacking under the previous day's.
        dataRoot.removeAllViews();
        getDataOfDay(formateDate);
    }

    /**
     * 获取当天的明细信息
     */
    public class GetDayIncomeTask extends BaseAsyncTask<String, String[],Integer> {

        private boolean isShowing;
        private String date;
        public GetDayIncomeTask(String date){
            super(loading());
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowing) {
                showLoading();
            }
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                // If there is no current user, the exception is caught by the general catch below
                // and the task returns -2.
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("date", date);
                // Cleared so that a reply from an earlier request cannot count as this one's.
                inAndExResponse = null;
                // The null check right after this call relies on the handler having set
                // inAndExResponse before request returns.
                LPHttpClient.request(APIConstant.DAY_INCOME, postBody, null, true, "1.0", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headerFields) {
                        try {
                            // The task's result lives in this activity field, which is cleared
                            // before each request.
                            inAndExResponse = RestUtil.parseAs(IncomeAndExpenditureResponse.class, content);
                            // A parse IOException is caught here and leaves the field null, which
                            // leads to the -2 result.
                            LPHttpClient.getResponseCookie(headerFields);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failure does nothing, so the field stays null and the check below turns it
                    // into -2.
                    @Override
                    public void onFail(RestException error) {

                    }
                });
                // A missing reply is turned into an IOException so that it shares the -2 path.
                if (null == inAndExResponse) {
                    throw new IOException();
                }
            } catch (IOException e) {
                //非预期接口返回
                e.printStackTrace();
                return -2;
            }
            catch (Exception e1) {
                //非预期接口返回
                return -2;
            }
            // 0 means a reply was parsed; isOk in onPostExecute makes the final decision.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On success, shows the response's result for this task's own date. Otherwise it shows
            // a toast and switches to the empty state.
            if(isOk(result,inAndExResponse)) {
                showDataOfDay(inAndExResponse.result, date);
            }else{
                toast("加载失败");
                showNoDataOfDay();
            }
        }
    }


}
