/*
 * Binds a list of phone entries to rows of cell_call_customer, each showing an entry's name and
 * number; rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.CfgInfoResponse;

import java.util.List;

/**
 * Phone rows (name and number); getItem gives the PhoneItem to dial.
 */
public class CallCustomerAdapter extends SAFAdapter<CfgInfoResponse.PhoneItem> {

    private LayoutInflater mInflater;

    public CallCustomerAdapter(Context context, List<CfgInfoResponse.PhoneItem> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to reuse, and its holder is kept in the
        // tag so a recycled row skips the field lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_call_customer, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CfgInfoResponse.PhoneItem item = mList.get(position);
        if (item != null) {
            holder.phoneName.setText(item.name);
            holder.phoneNo.setText(item.no);
        } else {
            holder.phoneName.setText("");
            holder.phoneNo.setText("");
        }
        return convertView;
    }

    class ViewHolder extends SAFViewHolder {

        @InjectView
        TextView phoneName;

        @InjectView
        TextView phoneNo;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
