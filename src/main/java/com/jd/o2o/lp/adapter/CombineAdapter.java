/*
 * Renders each task of a combined-order list into a recycled row. getView inflates a new row or
 * reuses one with its ViewHolder, then setDataHolder fills every field from the Task at that
 * position. Each row shows the rest time colored by urgency, a status label, shop and customer
 * addresses with distances, an optional bonus, comma-separated business tags and the order number.
 * Tapping a row's inner layout routes to the order detail screen with the task's delivery order
 * id. The tags field is one scratch list that every row shares and refills on each bind.
 */
package com.jd.o2o.lp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.AlreadyTaskResponse.Task;
import com.jd.o2o.lp.ui.TagView;
import com.jd.o2o.lp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CombineAdapter extends SAFAdapter<Task> {
	private Activity mContext;
	private LayoutInflater mInflater;
	private LinearLayout.LayoutParams lp;
	public LPApp app;
	/**
	 * Scratch list shared by every bind: setDataHolder clears it and refills it from the current
	 * task's bizTypeDes before handing it to the TagView.
	 */
	private  List<String> tags = new ArrayList<String>();

	public CombineAdapter(Activity context, List<Task> list, LinearLayout.LayoutParams lp) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		app = LPApp.getInstance();
		this.lp = lp;
	}

	@Override
	public void add(List<Task> list) {
		// A null batch adds nothing but still notifies, so the list view redraws with its current
		// rows.
		if (list == null) {
			notifyDataSetChanged();
			return;
		}
		// With no backing list yet, the passed list itself becomes mList, so later add calls
		// append into that same list object.
		if (mList == null) {
			mList = list;
			notifyDataSetChanged();
		} else {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Task item = mList.get(position);
		ViewHolder holder;
		// Both branches bind data. Only a fresh row inflates the layout and stores its ViewHolder
		// as the tag that recycled rows read back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_already_order_4, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			setDataHolder(item, holder, position);
		} else {
			holder = (ViewHolder) convertView.getTag();
			setDataHolder(item, holder, position);
		}

		return convertView;
	}

	void setDataHolder(Task item, ViewHolder holder, int position) {
		long minute = item.restTime;

		holder.leftTime.setText(minute + "分");
		// Statuses 20 and 30 get fixed labels. Any other status shows the server-supplied
		// taskStatusMsg.
		if (item.taskStatus == 20) {
			holder.orderStatus.setText("待取货");
		} else if (item.taskStatus == 30) {
			holder.orderStatus.setText("待妥投");
		} else {
			holder.orderStatus.setText(item.taskStatusMsg);
		}

		// Urgency color by remaining minutes: above 35 is default black, 21 to 35 is yellow, and
		// 20 or less is red. For example, restTime 30 fails the first test and turns yellow.
		if (item.restTime > 35) {
			holder.leftTime.setTextColor(mContext.getResources().getColor(R.color.black_default));
		} else if (item.restTime <= 35 && item.restTime > 20) {
			holder.leftTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
		} else if (item.restTime <= 20) {
			holder.leftTime.setTextColor(mContext.getResources().getColor(R.color.red));

		}

		holder.innerLayout.setBackgroundResource(R.mipmap.icon_combine_bg);
		holder.innerLayout.setPadding(10, 0, 0, 10);

		// A new listener is set on each bind and replaces the recycled row's old one. It captures
		// this row's item, so a tap opens this task's order detail with its deliveryOrderId.
		holder.innerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putLong("deliveryOrderId", item.deliveryOrderId);
				Router.getInstance().open("lp/order_detail", mContext, bundle);
			}

		}); 

		// When shipperAddress is blank the text is cleared, so a recycled row never shows the
		// previous shop address.
		if (StringUtils.isNotBlank(item.shipperAddress))
			holder.addressBusinessText.setText(item.shipperAddress);
		else
			holder.addressBusinessText.setText("");
		// Prefers the short buyer address and falls back to the full buyerAddress when the short
		// one is blank.
		if (StringUtils.isNotBlank(item.buyerSimpleAddress))
			holder.addressCustomerText.setText(item.buyerSimpleAddress);
		else {
			holder.addressCustomerText.setText(item.buyerAddress);
		}
		
		// 商家名称
		holder.shipperName.setText(item.shipperName);

		// 商家地址距离
		holder.addressBusinessLocation.setText(AppUtils.getDistance(item.shipperLatitude, item.shipperLongitude));

		// 客户地址距离
		holder.addressCustomerLocation.setText(AppUtils.getDistance(item.shipperLatitude, item.shipperLongitude, item.buyerLatitude,
				item.buyerLongitude));

		// 是否显示运费奖励

		if (Constant.isShowBonus() && StringUtils.isNotBlank(item.bonus)) {
			// With a premium, the text reads the formatted bonus, a plus sign, the formatted
			// premium and 元, at 14sp; without one it is the bonus and 元 at 17sp. Both amounts pass
			// through Float.parseFloat, so a non-numeric value throws NumberFormatException.
			StringBuilder final_bonus = new StringBuilder("");
			if (StringUtils.isNotEmpty(item.bonus)) {
				String final_bonu1 = AppUtils.formatFloat(Float.parseFloat(item.bonus));
				if (StringUtils.isNotBlank(item.premiumAmount)) {
					String final_bonu2 = AppUtils.formatFloat(Float.parseFloat(item.premiumAmount));
					final_bonus.append(final_bonu1).append("+").append(final_bonu2).append("元");
					holder.bonus.setText(final_bonus);
					holder.bonus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					final_bonus.append(final_bonu1).append("元");
					holder.bonus.setText(final_bonus);
					holder.bonus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				}

			}
		} else {
			holder.bonus.setText("--");
		}
		
		//设置标签列表
		holder.bizTags.removeAllViews();
		// Old tag views and the scratch list are cleared first, so a recycled row never keeps
		// another task's tags. For example, bizTypeDes "A,B" splits into two tags.
		tags.clear();
		if(StringUtils.isNotBlank(item.bizTypeDes)){
			String [] bizs = item.bizTypeDes.split(",");
			if(null!=bizs && bizs.length>0){
				tags.addAll(Arrays.asList(bizs));
			}
			if(Lists.isNoBlank(tags)){
				holder.bizTags.setTags(tags);
			}
		}
		
		// The number is cleared when blank, so a recycled row never shows the previous task's
		// order number.
		if(StringUtils.isNotBlank(item.orderNo)){
			holder.taskOrderNo.setText("#"+item.orderNo);
		}else{
			holder.taskOrderNo.setText("");
		}
		
	}

	class ViewHolder extends SAFAdapter<Task>.SAFViewHolder {
		@InjectView
		TextView leftTime;
		@InjectView
		TextView gotoDetail;
		@InjectView
		TagView bizTags;
		@InjectView
		TextView orderStatus;
		@InjectView
		TextView addressBusinessLocation;
		@InjectView
		TextView addressCustomerLocation;
		@InjectView
		TextView addressCustomerText;
		@InjectView
		TextView addressBusinessText;
		@InjectView
		TextView bonus;
		@InjectView
		LinearLayout innerLayout;
		@InjectView
		TextView shipperName;
		@InjectView
		TextView taskOrderNo;

		public ViewHolder(View view) {
			super(view);
		}

	}

}
