/*
 * Shows goods lines with name, price and count. New pages are appended through add, and the totals
 * are computed over the whole backing list.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.GoodsInfoResponse;

import java.util.List;

@Deprecated
public class GoodsInfoAdapter extends SAFAdapter<GoodsInfoResponse.Goods> {
 
	private LayoutInflater mInflater;
	private Context context;
	

	public GoodsInfoAdapter(Context context, List<GoodsInfoResponse.Goods> list) {
		this.mList = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void add(List<GoodsInfoResponse.Goods> goods) {
		// A null batch returns without notifying. With no list yet, the passed list itself becomes
		// mList.
		if (goods == null)
			return;
		if(mList == null){
			mList = goods;
			notifyDataSetChanged();
		}else{
			mList.addAll(goods);
			notifyDataSetChanged();
		}
	}

	/**
	 * Sums count times price over every line; for example, 2 at 3.5 plus 1 at 4.0 gives 11.0. A
	 * null or empty list returns 0.
	 */
	public double getTotalAmount() {
		double totalAmount = 0;
		if (Lists.isNoBlank(mList)) {
			for (int i = 0; i < mList.size(); i++) {

				totalAmount += mList.get(i).goodsCount
						* mList.get(i).goodsPrice;

			}
		}
		return totalAmount;
	}

	/**
	 * Adds up goodsCount across all lines into an int, returning 0 when the list is null or empty.
	 */
	public int getTotalCount() {
		int totalCount = 0;
		if (Lists.isNoBlank(mList)) {
			for (int i = 0; i < mList.size(); i++) {
				totalCount += mList.get(i).goodsCount;
			}
		}
		return totalCount;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GoodsInfoResponse.Goods item = mList.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.cell_goods_info, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}
		// Each field is set only when its StringUtils check passes; otherwise the view keeps
		// whatever text it already had.
		if (item != null) {
			if (StringUtils.isNotBlank(item.goodsName)) {
				holder.goodsName.setText("" + item.goodsName);
			}
			if (StringUtils.isNotBlank(Double.valueOf(item.goodsPrice))) {
				holder.goodsValue.setText("" + item.goodsPrice);
			}
			if (StringUtils.isNotBlank(Long.valueOf(item.goodsCount))) {
				holder.goodsNumber.setText(" " + item.goodsCount);
			}
		}

		return view;
	}

	class ViewHolder extends SAFAdapter<GoodsInfoResponse.Goods>.SAFViewHolder {
		@InjectView
		TextView goodsName;
		@InjectView
		TextView goodsValue;
		@InjectView
		TextView goodsNumber;

		public ViewHolder(View view) {
			super(view);
		}
	}

}
