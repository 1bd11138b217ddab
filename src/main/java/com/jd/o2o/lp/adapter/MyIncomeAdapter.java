/*
 * Feeds an expandable income list in which each group is a month with its date range, total and
 * settlement status. The children are that month's days, once they have been loaded. addChild
 * attaches day rows to a month later by storing them on the month object and refreshing the list,
 * so a group reports no children before that. The constructor reads once whether the user is a
 * third-party company account; for those accounts income text shows order counts instead of money,
 * and the status is hidden.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.zenrorio.saf.utils.JodaUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.AccountTypeEnum;
import com.jd.o2o.lp.domain.DayIncomeResponse;
import com.jd.o2o.lp.domain.Dict;
import com.jd.o2o.lp.domain.MonthIncomeResponse;
import com.jd.o2o.lp.domain.User;

import java.util.List;

public class MyIncomeAdapter extends BaseExpandableListAdapter {
    /**
     * Index of the group that last received day rows; it starts at 100 and addChild updates it.
     */
    private int expandGroupId = 100;
    private List<MonthIncomeResponse.IncomeVO> mList;
    private LayoutInflater mInflater;
    private GroupViewHolder groupHolder;
    private ChildViewHolder childHolder;
    private List<Dict> incomeStatusMap;
    private Context context;
    private boolean isThird;

    public MyIncomeAdapter(Context context, List<MonthIncomeResponse.IncomeVO> myIncomes) {
        mList = myIncomes;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Read once at construction, so a later account change is not seen by this adapter.
        isThird = (User.currentUser().acountType == AccountTypeEnum.THETHIRD_COMPANY.getCode());
    }

    /**
     * Replaces any day list already stored on that month; groupPosition must be a valid index into
     * the month list.
     */
    public void addChild(int groupPosition, List<DayIncomeResponse.EveryDayIncomeVO> datas) {
        mList.get(groupPosition).incomeDayList = datas;
        this.expandGroupId = groupPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A month whose days have not been loaded reports zero children.
        if (mList == null || mList.get(groupPosition).incomeDayList == null)
            return 0;
        return mList.get(groupPosition).incomeDayList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).incomeDayList.get(childPosition);
    }

    /**
     * Group ids are group positions and child ids are child positions, so a child id alone does
     * not tell months apart.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_myincome_month, null);
            groupHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        MonthIncomeResponse.IncomeVO item = mList.get(groupPosition);
        if (item != null) {
            if (StringUtils.isNotBlank(item.month)) {
                // Shows the text from index 5 on, which getPeroidByMonth also parses as the month
                // number.
                groupHolder.month.setText(item.month.substring(5));
                groupHolder.period.setText(getPeroidByMonth(item.month));
            }
            if (StringUtils.isNotBlank(item.allIncome)) {
                if (isThird) {
                    // Third-party accounts see the month's order count instead of the amount,
                    // underlined through Html.fromHtml.
                    groupHolder.income.setText(Html.fromHtml("<u>本月收入 " + item.totalDeliveryOrderNum + "单</u>"));
                } else {
                    groupHolder.income.setText(Html.fromHtml("<u>本月收入 ￥" + item.allIncome + "</u>"));
                }
            }
            if (StringUtils.isNotBlank(item.status)) {
                if(!isThird){
                    groupHolder.status.setVisibility(View.VISIBLE);
                    int id = 0;
                    String status = null;
                    // Finds the status text by comparing item.status with each dict id parsed as
                    // an integer, stopping at the first match. After the loop, id holds the
                    // matched id, or the last dict's id when nothing matched. Only ids 0 and 1 set
                    // a colour, so any other id keeps the recycled view's colour.
                    this.incomeStatusMap = Constant.getIncomeStatusMap();
                    for (Dict dict : incomeStatusMap) {
                        id = Integer.parseInt(dict.getId());
                        if (item.status == id) {
                            status = dict.getText();
                            break;
                        }
                    }
                    if (id == 0) {
                        groupHolder.status.setTextColor(context.getResources().getColor(R.color.inmone_done));
                    } else if (id == 1) {
                        groupHolder.status.setTextColor(context.getResources().getColor(R.color.income_undone));
                    }
                    groupHolder.status.setText(status);
                }else{
                    groupHolder.status.setVisibility(View.GONE);
                }

            }

            if (expandGroupId == groupPosition) {
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_myincome_day, null);
            childHolder = new ChildViewHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        DayIncomeResponse.EveryDayIncomeVO item = mList.get(groupPosition).incomeDayList.get(childPosition);
        if (item != null) {
            if (StringUtils.isNotBlank(item.everyDate)) {
                // everyDate is parsed as yyyy.MM.dd: the text from index 8 is the day of the
                // month, and the parsed date gives the weekday.
                childHolder.dayOfMonth.setText(item.everyDate.substring(8));
                childHolder.dayOfWeek.setText(JodaUtils.getWeek(JodaUtils.parseDate(item.everyDate, "yyyy.MM.dd")));
            }
            if (StringUtils.isNotBlank(item.money)) {
                // As in the month row, third-party accounts see the day's order count; other
                // accounts see the money value as given.
                if (isThird) {
                    childHolder.income.setText(item.totalDeliveryOrderNum + "单");
                } else {
                    childHolder.income.setText("" + item.money);
                }
            }
            if (childPosition == mList.get(groupPosition).incomeDayList.size() - 1) {
            }
        }
        return convertView;
    }

    /**
     * Holds the month row's views, each found once per inflated view.
     */
    class GroupViewHolder {
        TextView month;
        TextView period;
        TextView income;
        TextView status;

        public GroupViewHolder(View v) {
            month = (TextView) v.findViewById(R.id.month);
            period = (TextView) v.findViewById(R.id.period);
            income = (TextView) v.findViewById(R.id.income);
            status = (TextView) v.findViewById(R.id.status);
        }
    }

    class ChildViewHolder {
        TextView dayOfMonth;
        TextView dayOfWeek;
        TextView income;

        public ChildViewHolder(View v) {
            dayOfMonth = (TextView) v.findViewById(R.id.day_of_month);
            dayOfWeek = (TextView) v.findViewById(R.id.day_of_week);
            income = (TextView) v.findViewById(R.id.income_of_day);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a range such as 3.01-3.31, reading the first four characters as the year and the text
     * from index 5 as the month. February checks for a leap year and gets 28 or 29. Months 4, 6, 9
     * and 11 get 30, and every other value, including out-of-range ones, gets 31. The month is
     * printed without a leading zero, so "03" gives 3.01-3.31.
     */
    private String getPeroidByMonth(String month) {
        int monthOfYear = Integer.parseInt(month.substring(5));
        String period = null;
        switch (monthOfYear) {
            case 2:
                if (JodaUtils.isLeapYear(Integer.parseInt(month.substring(0, 4)))) {
                    period = "29";
                } else {
                    period = "28";
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                period = "30";
                break;
            default:
                period = "31";
                break;
        }
        return monthOfYear + ".01-" + monthOfYear + "." + period;
    }

}
