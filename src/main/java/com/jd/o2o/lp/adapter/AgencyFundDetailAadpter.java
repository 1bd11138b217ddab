/*
 * Binds a list of daily income entries to rows of cell_agencyfund, putting each entry's everyDate
 * and money into the row's date and amount fields, with rows recycled through a ViewHolder kept as
 * the view's tag.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.DayIncomeResponse;

import java.util.List;

/**
 * 代收款明细列表adapter
 */
public class AgencyFundDetailAadpter extends SAFAdapter<DayIncomeResponse.EveryDayIncomeVO> {

    private LayoutInflater mInflater;
    /**
     * Holder of the row being bound; it is reassigned in every getView call, so it refers to the
     * right row only during that call.
     */
    private ViewHolder holder;
    public AgencyFundDetailAadpter(Context context, List<DayIncomeResponse.EveryDayIncomeVO> agencyFunds) {
        super();

        // The caller's list object becomes the adapter's data, so getView reads entries from it by
        // position.
        mList = agencyFunds;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated and its holder tagged only when no recycled view is passed in; a
        // recycled view reuses the holder stored in its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.cell_agencyfund, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DayIncomeResponse.EveryDayIncomeVO agencyFund = mList.get(i);
        // Blank date or money clears the recycled row's old text, since the field is only
        // filled when a value is present.
        if (agencyFund!=null) {
            if (StringUtils.isNotBlank(agencyFund.everyDate)) {
                holder.date.setText(agencyFund.everyDate);
            } else {
                holder.date.setText("");
            }

            if (StringUtils.isNotBlank(agencyFund.money)) {
                holder.amount.setText(""+agencyFund.money);
            } else {
                holder.amount.setText("");
            }
        }

        return view;
    }

    class ViewHolder extends SAFViewHolder{
        @InjectView
        TextView date;

        @InjectView
        TextView waybillNo;

        @InjectView
        TextView amount;

        @InjectView
        TextView status;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
