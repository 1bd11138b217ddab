/*
 * Shows a month grid of days, lets the user step between months and pick a day, and marks days
 * with income or expense status fetched from the server. init inflates the layout and calls
 * initDate, which builds the first grid through showDate. showDate fills dateList with padding
 * days from the neighbouring months and the shown month's own days, then installs a fresh adapter.
 * setDateText stores the month key in statusData and can start a GetMonthStatusTask, whose result
 * comes back through setStatusList. The click listener and the adapter share the selection through
 * currentSelectTimes.
 */
package com.jd.o2o.lp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.MonthIncomeStatusResponse;
import com.jd.o2o.lp.domain.MonthIncomeStatusResponse.MonthStatus;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.http.LPHttpClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCalendar extends LinearLayout implements View.OnClickListener {

	/**
	 * Amounts passed to Calendar.add on the MONTH field by showMonth.
	 */
	private final int PREVIOUS_MONTH = -1;
	private final int NEXT_MONTH = 1;
	private final int SECOND_1000 = 1000;

	private Context mContext;
	private LayoutInflater mInflater;
	private TextView date;
	private ImageView monthPrevious, monthNext;
	private GridView dateGridView;

	/**
	 * showDate moves its day field to the 1st and then to the last day, so between calls it rests
	 * on the last day of the shown month.
	 */
	private Calendar currentCalendar;
	/**
	 * Snapshot of currentCalendar taken before showDate changes the day field; every grid cell is
	 * built from it.
	 */
	private long currentTimes;
	/**
	 * Millis of the selected cell's Calendar, with 0 meaning nothing is selected yet. All cells
	 * share the time of day captured in initDate, so equal millis mean the same day.
	 */
	private long currentSelectTimes;

	private MyCalendarAdatper calendarAdatper;
	private List<MyCalendarData> dateList;

	private List<MonthStatus> statusList;

	private OnClickMyCalendarListener myCalendarListener;

	/**
	 * Year, a dash and the two-digit month of the shown grid, used as the request key and to match
	 * replies.
	 */
	private String statusData;

	/**
	 * Earlier tasks are not cancelled; setStatusList drops their replies through the key check.
	 */
	private GetMonthStatusTask monthStatusTask;

	/**
	 * Kept so showNoDataToast can cancel the previous toast before showing another.
	 */
	private Toast toast;

	public MyCalendar(Context context) {
		super(context);
		init(context);
	}

	public MyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		mInflater = LayoutInflater.from(mContext);
		// The layout is attached to this view, so the findViewById calls below resolve against it;
		// initDate must follow them because showDate writes to date and dateGridView.
		mInflater.inflate(R.layout.view_my_calendar, this, true);

		date = (TextView) findViewById(R.id.date);
		monthPrevious = (ImageView) findViewById(R.id.left);
		monthNext = (ImageView) findViewById(R.id.right);
		dateGridView = (GridView) findViewById(R.id.dateGridView);

		monthPrevious.setOnClickListener(this);
		monthNext.setOnClickListener(this);
		
		initDate();
	}

	public void setStatusList(List<MonthStatus> statusList, String date) {
		// A reply is applied only while its month is still on screen, so a late reply for a month
		// the user has left is ignored.
		if (date.equals(statusData)) {
			this.statusList = statusList;
			calendarAdatper.notifyDataSetChanged();
		}
	}

	private void initDate() {
		currentCalendar = Calendar.getInstance();
		currentTimes = currentCalendar.getTimeInMillis();

		showDate(true);
	}

	/**
	 * 显示当前年月，并按需请求该月收支状态
	 * 
	 * @param calendar
	 */
	private void setDateText(Calendar calendar, boolean showLoad) {
		int cy = calendar.get(Calendar.YEAR);
		int cm = calendar.get(Calendar.MONTH);

		// MONTH is zero-based, hence the +1.
		date.setText(cy + "年" + (cm + 1) + "月");

		// 网络获取数据
		String time = cm + 1 < 10 ? "0" + (cm + 1) : "" + (cm + 1);
		// Cleared so the new grid shows no marks from the previous month until its reply arrives.
		statusList = null;
		// For MONTH 8 the padded month is "09".
		statusData = cy + "-" + time;
		
		// False when hasData finds the month later than the current one; no request is sent.
		if (showLoad) {
			monthStatusTask = new GetMonthStatusTask(statusData);
			AsyncTaskExecutor.executeAsyncTask(monthStatusTask);
		}
	}

	private void showPreviousMonth() {
		showMonth(PREVIOUS_MONTH);
	}

	private void showNextMonth() {
		showMonth(NEXT_MONTH);
	}

	private void showMonth(int month) {
		// currentCalendar sits on the last day of the shown month, and Calendar clamps the day, so
		// moving from a 31st into a 30-day month lands on the 30th.
		currentCalendar.add(Calendar.MONTH, month);
		currentTimes = currentCalendar.getTimeInMillis();

		boolean result =  hasData();
		showDate(result);
	}

	private void showDate(boolean showLoad) {
		if (dateList == null) {
			dateList = new ArrayList<MyCalendarData>();
		} else
			dateList.clear();

		// Runs before the day field is changed, while currentCalendar still names the target
		// month.
		setDateText(currentCalendar, showLoad);
		currentCalendar.set(Calendar.DAY_OF_MONTH, 1);

		// DAY_OF_WEEK is 1 for Sunday, so this counts cells before the 1st in a Sunday-first week:
		// a 1st on Wednesday (4) gives 3.
		int lastMonthDays = currentCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		Calendar cl;
		for (int i = 0; i < lastMonthDays; i++) {
			cl = Calendar.getInstance();
			cl.setTimeInMillis(currentTimes);
			cl.add(Calendar.MONTH, -1);
			// Counts back from the previous month's last day; inserting at index 0 keeps them
			// ascending, so 3 cells after a 30-day month read 28, 29, 30.
			cl.set(Calendar.DAY_OF_MONTH, cl.getActualMaximum(Calendar.DATE) - i);

			dateList.add(0, new MyCalendarData(cl, false));
		}

		int daysOfMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar cc;
		for (int i = 1; i <= daysOfMonth; i++) {
			cc = Calendar.getInstance();
			cc.setTimeInMillis(currentTimes);
			cc.set(Calendar.DAY_OF_MONTH, i);

			dateList.add(new MyCalendarData(cc, true));
		}

		currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Fills the last row up to Saturday (7): a month ending on Thursday (5) gets 2 cells, one
		// ending on Saturday gets none.
		int nextMonthDays = 7 - currentCalendar.get(Calendar.DAY_OF_WEEK);
		Calendar cn;
		for (int i = 1; i <= nextMonthDays; i++) {
			cn = Calendar.getInstance();
			cn.setTimeInMillis(currentTimes);
			cn.add(Calendar.MONTH, 1);
			cn.set(Calendar.DAY_OF_MONTH, i);

			dateList.add(new MyCalendarData(cn, false));
		}

		// A new adapter per grid; setStatusList notifies this field, so it always reaches the grid
		// on screen.
		calendarAdatper = new MyCalendarAdatper();
		dateGridView.setAdapter(calendarAdatper);

		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCalendarData date = dateList.get(position);

				// Only days of the shown month respond, and clicking the already selected day does
				// nothing.
				if (date.clickable && currentSelectTimes != (date.calender.getTimeInMillis())) {
					calendarAdatper.setSelect(position);

					if (myCalendarListener != null) {
						Date d = date.calender.getTime();
						// The listener receives the day as yyyy-MM-dd.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String dateStr = sdf.format(d);
						myCalendarListener.onClickDate(dateStr);
					}
				}
			}
		});
	}

	public void setMyCalendarListener(OnClickMyCalendarListener myCalendarListener) {
		this.myCalendarListener = myCalendarListener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The right arrow moves forward a month, the left arrow back.
		case R.id.right:
			showNextMonth();
			break;
		case R.id.left:
			showPreviousMonth();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示的月份晚于本月时返回false，不请求服务器；若不是下个月则吐司提示
	 */
	private boolean hasData() {
		Calendar calendar = Calendar.getInstance();
		// True unless the shown month is later than today's month. One month ahead returns false
		// silently; two or more ahead return false and show the toast.
		if (calendar.get(Calendar.YEAR) < currentCalendar.get(Calendar.YEAR)
				|| (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && calendar
						.get(Calendar.MONTH) < currentCalendar.get(Calendar.MONTH))) {
			// Advances today by one month to test whether the shown month is exactly the next one.
			calendar.add(Calendar.MONTH, 1);
			if (calendar.get(Calendar.YEAR) != currentCalendar.get(Calendar.YEAR) || calendar.get(Calendar.MONTH) != currentCalendar.get(Calendar.MONTH)) {
				showNoDataToast();
			}

			return false;
		}
		
		return true;
	}

	// 没有数据吐司提示
	private void showNoDataToast() {
		if (toast != null)
			toast.cancel();

		// SECOND_1000 is passed as the duration argument.
		toast = Toast.makeText(mContext, R.string.no_income_data, SECOND_1000);
		toast.show();
	}

	public class MyCalendarAdatper extends BaseAdapter {

		private ViewHolder holder;

		/**
		 * Stores the cell's millis rather than its position, so the highlight follows the day
		 * after the grid is rebuilt.
		 */
		public void setSelect(int position) {
			currentSelectTimes = dateList.get(position).calender.getTimeInMillis();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public MyCalendarData getItem(int position) {
			return dateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent; the result is cached in a ViewHolder through the view
				// tag.
				convertView = mInflater.inflate(R.layout.cell_calendar_day_of_month, null);
				holder = new ViewHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MyCalendarData myCalendarData = dateList.get(position);

			int color = R.color.date_clickable;
			if (myCalendarData.clickable == false) {
				color = R.color.date_clickunable;
			}

			boolean selected = false;

			// Hidden first because a recycled view may still carry marks from another cell.
			holder.statusRoot.setVisibility(View.GONE);
			if (currentSelectTimes == myCalendarData.calender.getTimeInMillis()) {

				holder.root.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.date_bg_today));
				holder.dayOfMonth.setTextColor(mContext.getResources().getColor(R.color.white));
				selected = true;
			} else if (currentSelectTimes == 0) {
				Calendar calendar = Calendar.getInstance();
				if (myCalendarData.calender.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && myCalendarData.calender.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
						&& myCalendarData.calender.get(Calendar.DATE) == calendar.get(Calendar.DATE)) {

					holder.root.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.date_bg_today));
					holder.dayOfMonth.setTextColor(mContext.getResources().getColor(R.color.white));
					selected = true;
				}
			}

			// Highlighted cells never show status marks.
			if (!selected) {
				holder.root.setBackgroundResource(0);
				holder.dayOfMonth.setTextColor(mContext.getResources().getColor(color));

				if (Lists.isNoBlank(statusList)) {
					// Padding days get no marks, since status entries are matched only by day of
					// month.
					if (myCalendarData.clickable) {
						for (MonthStatus status : statusList) {
							// The first entry whose day equals the cell's day decides the marks;
							// the break below ends the search.
							if (status.date == myCalendarData.calender.get(Calendar.DAY_OF_MONTH)) {
								holder.statusRoot.setVisibility(View.VISIBLE);
								// 1：收入，2：支出，3：收入和支出
								switch (status.value) {
								case 1:
									holder.statusIncome.setVisibility(View.VISIBLE);
									holder.statusLine.setVisibility(View.GONE);
									holder.statusExp.setVisibility(View.GONE);
									break;
								case 2:
									holder.statusIncome.setVisibility(View.GONE);
									holder.statusLine.setVisibility(View.GONE);
									holder.statusExp.setVisibility(View.VISIBLE);
									break;
								case 3:
									holder.statusIncome.setVisibility(View.VISIBLE);
									holder.statusLine.setVisibility(View.VISIBLE);
									holder.statusExp.setVisibility(View.VISIBLE);
									break;
								// Unknown values hide the marks.
								default:
									holder.statusRoot.setVisibility(View.GONE);
									break;
								}
								break;
							}
						}
					} else {
						holder.statusRoot.setVisibility(View.GONE);
					}
				} else {
					holder.statusRoot.setVisibility(View.GONE);
				}
			}

			// Set last, so it applies to highlighted and plain cells alike.
			holder.dayOfMonth.setText(myCalendarData.calender.get(Calendar.DAY_OF_MONTH) + "");
			return convertView;
		}
	}

	/**
	 * Caches a cell's child views so getView avoids repeated lookups.
	 */
	public class ViewHolder {
		TextView dayOfMonth;
		RelativeLayout root;
		LinearLayout statusRoot;
		View statusIncome, statusExp, statusLine;

		public ViewHolder(View currentLayout) {
			dayOfMonth = (TextView) currentLayout.findViewById(R.id.dayOfMonth);
			root = (RelativeLayout) currentLayout.findViewById(R.id.root);
			statusRoot = (LinearLayout) currentLayout.findViewById(R.id.statusRoot);
			statusIncome = currentLayout.findViewById(R.id.statusIncome);
			statusExp = currentLayout.findViewById(R.id.statusExp);
			statusLine = currentLayout.findViewById(R.id.statusLine);
		}
	}

	/**
	 * One grid cell; clickable is true only for days of the shown month.
	 */
	public class MyCalendarData {
		public Calendar calender;
		public boolean clickable;

		public MyCalendarData(Calendar calender, boolean clickable) {
			super();

			this.calender = calender;
			this.clickable = clickable;
		}
	}

	/**
	 * 日历控件监听接口，点击日期时回调
	 */
	public interface OnClickMyCalendarListener {
		public void onClickDate(String date);
	}

	/**
	 * Requests the status of the month given by its date key and passes the result back through
	 * setStatusList.
	 */
	public class GetMonthStatusTask extends BaseAsyncTask<String, String[], Integer> {
		private String date;
		private MonthIncomeStatusResponse monthStatusResponse;

		public GetMonthStatusTask(String date) {
			super();
			this.date = date;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				// The request names the current user's id and the month key.
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("date", date);
				// The null check after this call reads what onSuccess stored; if it has not been
				// set by then, the task reports -2.
				LPHttpClient.request(APIConstant.MONTH_INCOME_STATUS, postBody, null, true, "1.0", new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							L.e(content);
							// A parse failure leaves monthStatusResponse null, which the check
							// below turns into -2.
							monthStatusResponse = RestUtil.parseAs(MonthIncomeStatusResponse.class, content);
							// 获取服务器cookie
							LPHttpClient.getResponseCookie(header);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {
					}
				});

				if (monthStatusResponse == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return 0 - 2;
			} catch (Exception e) {
				return 0 - 2;
			}

			// 0 marks success; each failure path returns -2.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Returns early unless the inherited isOk accepts the result code and response.
			if (!isOk(result, monthStatusResponse))
				return;

			// A missing or empty expenseList leaves statusList null, as setDateText cleared it, so
			// the grid shows no marks.
			if (monthStatusResponse.result != null && Lists.isNoBlank(monthStatusResponse.result.expenseList)) {
				setStatusList(monthStatusResponse.result.expenseList, date);
			}

		}
	}
}
