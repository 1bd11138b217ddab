/*
 * Shows the current courier's income for one year, grouped by month, and loads each month's day
 * rows only when that month is first expanded. initViews must run before initDatas, because
 * GetMonthIncomeTask reads isThird, the year text and the status list that initViews sets up.
 * Third-party company accounts get no status filter and see an order count; other accounts filter
 * by a status spinner and see an amount. Picking a year from the date dialog or a status from the
 * spinner starts a fresh GetMonthIncomeTask, whose onPostExecute replaces incomeList and the
 * adapter. Expanding a month whose day list is null runs GetDayIncomeTask, which hands the days to
 * that adapter under the expanded group.
 */
package com.jd.o2o.lp.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.MyIncomeAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.AccountTypeEnum;
import com.jd.o2o.lp.domain.DayIncomeResponse;
import com.jd.o2o.lp.domain.Dict;
import com.jd.o2o.lp.domain.MonthIncomeResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class MyIncomeFragment extends BaseFragment {
    @InjectView
    Spinner status;
    @InjectView
    ExpandableListView listview;
    @InjectView
    TextView yearView;
    @InjectView
    TextView totalIncome;
    @InjectView
    TextView totalType;
    @InjectView
    ImageView statusIcon;
    @InjectView
    TextView nullText;

    private GetMonthIncomeTask getMonthIncomeTask;
    private GetDayIncomeTask getDayIncomeTask;
    private MonthIncomeResponse monthIncomeResponse;
    private DayIncomeResponse dayIncomeResponse;
    private MyIncomeAdapter adapter;
    private Dialog mDialog;
    /**
     * Status choices behind the spinner; spinner position N maps to element N. It is only filled
     * for non-third accounts, which is why the month task sends a status only when isThird is
     * false.
     */
    private List<Dict> incomeStatusMap;
    private ArrayAdapter<Dict> spinnerAdapter;
    /**
     * Seeded once from the server date; gives the first year shown and the date dialog's starting
     * year, month and day.
     */
    private Time time;
    /**
     * Fixed once in initViews from the account type and read by the month task and its display
     * code.
     */
    private boolean isThird;
    /**
     * Month rows from the latest non-empty month response; group positions in the expand and
     * child-click listeners index into it, and the adapter is built from this same list.
     */
    private List<MonthIncomeResponse.IncomeVO> incomeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myincome, container, false);
        Injector.injectInto(this, v);
        initViews();
        initDatas();
        return v;
    }

    private void initViews() {
        isThird = User.currentUser().acountType == AccountTypeEnum.THETHIRD_COMPANY.getCode();
        if (isThird) {
            status.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            totalType.setText("总单数");
        } else {
            status.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            totalType.setText("总收入");
            incomeStatusMap = Constant.getIncomeStatusMap();
            // A null status list is swapped for an empty one, so the ArrayAdapter always has a
            // list to hold.
            if (incomeStatusMap == null) incomeStatusMap = new ArrayList<>();
            spinnerAdapter = new ArrayAdapter<Dict>(mContext, R.layout.simple_spinner_item1, incomeStatusMap);
            status.setAdapter(spinnerAdapter);
            status.setSelection(0);
            status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Styles the spinner's shown item as white, 16sp, right-aligned text on a
                    // transparent background; the cast relies on the item layout's root being a
                    // TextView.
                    TextView tv = (TextView) view;
                    tv.setTextColor(getResources().getColor(R.color.white));// 颜色
                    tv.setTextSize(16.0f);// 字体大小
                    tv.setBackgroundResource(R.color.transparent);// 背景色
                    tv.setGravity(Gravity.RIGHT);
                    // Reloads the months for the new status; the task reads the spinner position
                    // itself rather than taking it as an argument.
                    getMonthIncomeTask = new GetMonthIncomeTask(showLoading());
                    AsyncTaskExecutor.executeAsyncTask(getMonthIncomeTask);
                    // This map mirrors the request fields only so the tracking event records the
                    // chosen year and status.
                    Map<String, Object> postBody = new HashMap<String, Object>();
                    postBody.put("deliveryManId", User.currentUser().id);
                    postBody.put("year", yearView.getText().toString());
                    postBody.put("status", incomeStatusMap.get(status.getSelectedItemPosition()).getId());
                    dataPoint4ClickEvent(MyIncomeFragment.this, view, null, "incomeStatus", postBody);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


        // The session must already hold a Long under "server_date", in epoch milliseconds; a
        // missing value fails on unboxing. Using server time keeps the default year tied to the
        // server clock, not the device's.
        long opt = (Long) app.session.get("server_date");
        time = new Time();
        time.set(opt);
        yearView.setText(time.year + "");
        listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // A null day list marks a month whose days were never fetched; a group that
                // already has a day list is not fetched again.
                List<DayIncomeResponse.EveryDayIncomeVO> list = incomeList.get(groupPosition).incomeDayList;
                if (list == null) {
                    String month = incomeList.get(groupPosition).month;
                    getDayIncomeTask = new GetDayIncomeTask(showLoading());
                    // Both fields must be set before execution, because onExecute sends the month
                    // and onPostExecute attaches the days at this group position.
                    getDayIncomeTask.month = month;
                    getDayIncomeTask.groupPosition = groupPosition;
                    AsyncTaskExecutor.executeAsyncTask(getDayIncomeTask);
                }
            }
        });
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens the day's detail screen with the day's date under "date", then returns
                // true so the list does not apply its own handling to the click.
                String date = incomeList.get(groupPosition).incomeDayList.get(childPosition).everyDate;
                Bundle bundle = new Bundle();
                bundle.putString("date", date);
                router.open("lp/my_income_detail", mContext, bundle);
                dataPoint4ClickEvent(MyIncomeFragment.this, v, null, "incomeList", date);
                return true;
            }
        });

    }

    private void initDatas() {
                // First load uses the year text that initViews set from the server date.
                getMonthIncomeTask = new GetMonthIncomeTask(showLoading());
                AsyncTaskExecutor.executeAsyncTask(getMonthIncomeTask);
    }

    @OnClick(id = R.id.t_title_menu)
    void clickLeft() {
        eventBus.post(new DisplayMenuEvent());
    }

    public void pointClickView(Method method, View view) {
        dataPoint4ClickEvent(MyIncomeFragment.this, view, method, "incomeYear");
    }

    @OnClick(after = "pointClickView", id = R.id.yearView)
    void clickYear() {
        // Both branches differ only in the holo light theme used on ICS and later. Each listener
        // keeps only the picked year and discards the month and day, writes it to yearView, then
        // reloads the months.
        if (SAFUtils.isICSOrHigher()) {
            mDialog = new MyDatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            yearView.setText(year + "");
                            getMonthIncomeTask = new GetMonthIncomeTask(showLoading());
                            AsyncTaskExecutor.executeAsyncTask(getMonthIncomeTask);
                        }
                    }, time.year, time.month, time.monthDay);
        } else {
            mDialog = new MyDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    yearView.setText(year + "");
                    getMonthIncomeTask = new GetMonthIncomeTask(showLoading());
                    AsyncTaskExecutor.executeAsyncTask(getMonthIncomeTask);
                }
            }, time.year, time.month, time.monthDay);
        }

        mDialog.show();

        // Hide the month and day columns so only the year can be picked
        DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow().getDecorView());
        // The column layout differs by platform version: below Honeycomb the fields sit directly
        // in the picker's first child, and on ICS and later they sit one level deeper. From
        // Honeycomb up to but not including ICS, neither branch runs and every column stays
        // visible.
        if (dp != null) {
            if (!SAFUtils.isHoneycombOrHigher()) {
                ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            } else {
                if (SAFUtils.isICSOrHigher()) {
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Depth-first search that returns the first DatePicker in child order, or null when the group
     * is null or holds none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    /**
     * Loads one year of month rows; onExecute returns 0 on success and -2 on any failure, and
     * onPostExecute updates the list and total.
     */
    class GetMonthIncomeTask extends BaseAsyncTask<String, String[], Integer> {
        public GetMonthIncomeTask(View showLoading) {
            super(showLoading);
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("year", yearView.getText().toString());
                // Non-third accounts send the id of the status at the spinner's current position.
                if (!isThird) postBody.put("status", incomeStatusMap.get(status.getSelectedItemPosition()).getId());
                UrlBuilder builder = new UrlBuilder(APIConstant.MY_INCOME_URL);
                // The body is handed to AppUtils.getUrlBuilder, and apiVersion=1.1 is then added
                // as a URL parameter.
                builder = AppUtils.getUrlBuilder(builder, postBody);
                builder.parameter("apiVersion", "1.1");
                String urlString = builder.buildUrl();
                monthIncomeResponse = null;
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            // A body that cannot be parsed leaves the field null, so it ends as -2
                            // like a failed request.
                            monthIncomeResponse = RestUtil.parseAs(MonthIncomeResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(cn.zenrorio.saf.http.rest.RestException arg0) {
                    }
                });

                // A failed request or parse leaves the field unset and is reported as -2. The
                // field is cleared before each request, so an earlier response cannot hide a
                // later failure.
                if (monthIncomeResponse == null)
                    throw new IOException();

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Success needs isOk to accept both the code and the response, plus a non-null result
            // body; anything else shows the failure toast.
            if (isOk(result, monthIncomeResponse) && monthIncomeResponse.result != null) {
                // A null or empty month list hides the list and shows the empty-state text
                // instead.
                if (monthIncomeResponse.result.incomeList != null && monthIncomeResponse.result.incomeList.size() > 0) {
                    listview.setVisibility(View.VISIBLE);
                    nullText.setVisibility(View.GONE);
                    incomeList = monthIncomeResponse.result.incomeList;
                    adapter = new MyIncomeAdapter(mContext, incomeList);
                    listview.setAdapter(adapter);
                } else {
                    listview.setVisibility(View.GONE);
                    nullText.setVisibility(View.VISIBLE);
                }
                if (isThird) {
                    // Third-party accounts see the total cut to a whole order count, so a total of
                    // 12.0 shows "12单"; other accounts see the amount after "￥".
                    totalIncome.setText((int) monthIncomeResponse.result.total + "单");
                } else {
                    totalIncome.setText("￥" + monthIncomeResponse.result.total);
                }
            } else {
                toast("数据获取失败");
            }
        }
    }

    /**
     * Both constructors pass straight through to the platform dialog; one of them adds a theme.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
                int year, int monthOfYear, int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }


        @Override
        protected void onStop() {
            // Intentionally skips the default onStop behaviour
        }

    }

    /**
     * Loads the day rows of one month for the group that was expanded.
     */
    class GetDayIncomeTask extends BaseAsyncTask<String, String[], Integer> {
        public String month;
        public int groupPosition;

        public GetDayIncomeTask(View showLoading) {
            super(showLoading);
        }


        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                // The month string goes under the "year" key. One page of 31 rows is asked for,
                // which is enough for any month's days.
                postBody.put("year", month);
                postBody.put("requestPageNum", 1);
                postBody.put("pageSize", 31);


                // Here the API version is passed to AppUtils.getUrlBuilder as an argument instead
                // of being added with builder.parameter.
                String urlString = AppUtils.getUrlBuilder(
                        new UrlBuilder(APIConstant.DAY_INCOME_DETAIL_URL), postBody, "1.1")
                        .buildUrl();
                // Cleared before each request so a response left from an earlier expand can't be
                // taken as this one's success.
                dayIncomeResponse = null;
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            dayIncomeResponse = RestUtil.parseAs(DayIncomeResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(cn.zenrorio.saf.http.rest.RestException arg0) {
                    }
                });
                if (dayIncomeResponse == null)
                    throw new IOException();
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                return -2;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, dayIncomeResponse) && dayIncomeResponse.result != null) {
                if (dayIncomeResponse.result.incomeList != null && dayIncomeResponse.result.incomeList.size() > 0) {
                    // Hands the days to the adapter under the expanded group; this is the only
                    // place where day rows reach the list.
                    adapter.addChild(groupPosition, dayIncomeResponse.result.incomeList);
                } else {
                    // An empty result attaches nothing and only shows a "no data" toast.
                    toast("无数据");
                }
            } else {
                toast("数据获取失败");
            }
        }
    }
}
