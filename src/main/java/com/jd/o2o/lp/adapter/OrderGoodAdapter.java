/*
 * Lists order goods with name, count and price, and sums them for the order totals. getTotalAmount
 * and getTotalCount read the same mList that add extends, so the totals include any items appended
 * through add.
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
import com.jd.o2o.lp.domain.Good;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class OrderGoodAdapter extends SAFAdapter<Good> {
	private Context context;
	private LayoutInflater mInflater;
	private DecimalFormat df;
	
	public OrderGoodAdapter(Context mContext, List<Good> goodsList) {

		this.mList = goodsList;
		this.context = mContext;
		this.mInflater = LayoutInflater.from(context);
		// The pattern gives at least one integer digit and exactly two decimals: 5 prints as
		// "5.00" and 0.5 as "0.50".
		df = new DecimalFormat("######0.00");

	}

	// 数据追加
	@Override
	public void add(List<Good> goods) {
		// A null argument is ignored; if there is no current list, the given list object itself
		// becomes mList.
		if (goods != null) {
			if (mList == null) {
				mList = goods;
				notifyDataSetChanged();
			} else {
				mList.addAll(goods);
				notifyDataSetChanged();
			}
		}
	}
	
	// 获取商品总价格
	public BigDecimal getTotalAmount() {

		BigDecimal totalAmount = new BigDecimal(0);
		if (Lists.isNoBlank(mList)) {
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null) {
					// Each price and count becomes a BigDecimal through its string form, so price
					// 12.5 with count 2 adds exactly 25.0 to the running total; null items are
					// skipped.
					totalAmount = new BigDecimal(mList.get(i).goodsPrice + "")
							.multiply(new BigDecimal(mList.get(i).goodsCount + ""))
							.add(totalAmount);
				}
			}
		}

		return totalAmount;
	}

	// 获取商品的总件数
	public int getTotalCount() {
		int totalCount = 0;
		if (Lists.isNoBlank(mList)) {
			for (int i = 0; i < mList.size(); i++) {
				// The running sum is cast to int after each addition, so any fractional part is
				// dropped.
				totalCount = (int) (mList.get(i).goodsCount + totalCount);
			}
		}

		return totalCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Good item = mList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_order_good, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			
			//商品名称
			if (StringUtils.isNotBlank(item.goodsName)) {
				// The name line shows the count after an asterisk, e.g. "Milk*2".
				holder.mGoodName.setText(item.goodsName + "*" + item.goodsCount);
			}
			//商品价格
			if (StringUtils.isNotBlank(item.goodsPrice)) {
				holder.mGoodPrice.setText("￥" + df.format(item.goodsPrice));
			}
		}
		return convertView;
	}

	class ViewHolder extends SAFAdapter<Good>.SAFViewHolder {

		@InjectView
		TextView mGoodName;
		@InjectView
		TextView mGoodPrice;

		public ViewHolder(View rootView) {
			super(rootView);
		}

	}

}
