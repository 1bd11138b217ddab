/*
 * Backs a row of title cells, one per combined delivery order, each showing taskMsg with an
 * underline colored for the current item. Selection lives in each item's isCurrent field, where 1
 * means current. setSelect rewrites that field for the whole list, getSelect scans it, and
 * getSelectOrderId maps an index to its deliveryOrderId. Cell width is computed once in the
 * constructor and applied to every cell.
 */
package com.jd.o2o.lp.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.log.L;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.OrderDetailResponse.CombineInfoDetail;
import com.jd.o2o.lp.utils.AppUtils;

import java.util.List;

public class OrderDetailTitleAdapter extends SAFAdapter<CombineInfoDetail> {

	private LayoutInflater mInflater;
	private ViewHolder holder;
	private Activity mContext;
	private int indicatorWidth;
	public OrderDetailTitleAdapter(Activity mContext,List<CombineInfoDetail> list) {
		this.mList = list;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		L.e("mList : " + mList.size());
		DisplayMetrics  dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Two or three items share the screen width evenly; for example, 1080 px wide with 3 items
		// gives 360 px each. Any other count, 1 or 4 included, uses a fixed 100 dp per cell.
		if (list.size() == 2 || list.size() == 3) {
			indicatorWidth =  dm.widthPixels / list.size();
		} else {
			indicatorWidth =  AppUtils.dip2px(mContext, 100);
		}
		L.e("indicatorWidth : " + indicatorWidth);
		L.e("size : " + getCount());
	}
	
	public void setSelect(int position) {
		// Every item is reset before one is marked, so at most one is current after this call;
		// position must be a valid index.
		for (CombineInfoDetail coinDet : mList) {
			coinDet.isCurrent = 0;
		}
		mList.get(position).isCurrent = 1;
		notifyDataSetChanged();
	}
	
	public int getSelect(){
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isCurrent == 1) {
				return i;
			}
		}
		// Also returns 0 when no item is current, so that case looks the same as the first item
		// being selected.
		return 0;
	}
	
	public long getSelectOrderId(int position){
		return mList.get(position).deliveryOrderId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		L.e("position : " + position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_order_detail_title, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CombineInfoDetail combine = mList.get(position);
		holder.mTitle.setTextColor(mContext.getResources().getColor(combine.isCurrent == 1 ? R.color.green_normal : R.color.date_clickable));
		holder.mLine.setBackgroundResource(combine.isCurrent == 1 ? R.color.green_select : R.color.transparent);
		L.e("taskMsg : " + combine.taskMsg);
		holder.mTitle.setText(combine.taskMsg);
		// Width comes from indicatorWidth and height is fixed at 46 dp; these params replace
		// whatever the inflated layout declared.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorWidth, AppUtils.dip2px(mContext, 46));
		holder.mLl.setLayoutParams(lp);
		return convertView;
	}

	class ViewHolder extends SAFViewHolder {
		@InjectView
		LinearLayout mLl;
		@InjectView
		TextView mTitle;
		@InjectView
		View mLine;
		
		public ViewHolder(View rootView) {
			super(rootView);
		}
	}
}
