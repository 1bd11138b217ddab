/*
 * Shows the expense entries of one credit detail, each row repeating the parent's text and icon
 * beside the entry's amount. The amount uses a color resolved once in the constructor. Each bind
 * rebuilds the entry's info lines; combined entries also get a collapsible block listing each
 * sub-order with its own info lines. The expanded state lives in the entry's isShow flag. The
 * expand and pack click handlers toggle that flag and call notifyDataSetChanged, so getView
 * redraws with the new visibility.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.CreditDetailResponse;
import com.jd.o2o.lp.utils.ImagerLoaderManager;

public class CreditDetailAdapter extends SAFAdapter<CreditDetailResponse.Deatail> {

	private LayoutInflater mInflater;
	private ViewHolder holder;
	private int color;
	CreditDetailResponse.CreditDeatil deatil;
	private ImagerLoaderManager imageLoader;
	public CreditDetailAdapter(Context mContext, CreditDetailResponse.CreditDeatil deatil,ImagerLoaderManager imageLoader,int color) {
		super();
		this.mInflater = LayoutInflater.from(mContext);
		// Rows come from the detail's expenseList, while deatil.text and deatil.Image are shared
		// by every row.
		this.mList = deatil.expenseList;
		this.deatil = deatil;
		// The color argument is a resource id; it is turned into a color value here once, not on
		// each bind.
		this.color = mContext.getResources().getColor(color);
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_credit_detail_1, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		 CreditDetailResponse.Deatail detail = mList.get(position);
		 holder.payType.setText(deatil.text);
		 holder.payAmount.setText(""+detail.value);
		 holder.payAmount.setTextColor(color);
		 // The icon is loaded only when the parent has an image name, which is appended to a fixed
		 // base path.
		 if (StringUtils.isNotEmpty(deatil.Image)){
			 imageLoader.displayImage("http://storage.example/expense/android/detail/"+deatil.Image, holder.payHead, R.mipmap.icon_charge_detail_default);
		 }

		holder.valueRoot.removeAllViews();//清空。才能不出现重复数据问题
		 // Each info becomes one TextView reading title, text, a colon and the value, with the
		 // title left out when blank. For example, a blank title, text Fee and value 3 give "Fee :
		 // 3".
		 if (Lists.isNoBlank(detail.info)){
			 for (CreditDetailResponse.Info info : detail.info){
				 TextView tv = (TextView)mInflater.inflate(R.layout.cell_credit_detail_value_tv, null);
				 String txt = "";
				 if (StringUtils.isNotBlank(info.title)){
					 txt = info.title+" "+info.text+" : "+info.value;
				 }else {
					 txt = info.text+" : "+info.value;
				 }
				 tv.setText(txt);
				 holder.valueRoot.addView(tv);
			 }
		 }

		// Non-combined rows label the source order id and hide the combined marker. Combined rows
		// show the marker and the combination id, then one header line per sub-order followed by
		// that sub-order's info lines.
		if (!detail.isCombine()){
			if (StringUtils.isNotBlank(detail.srcOrderNo)){
				holder.orderNo.setVisibility(View.VISIBLE);
				holder.orderNo.setText(" (订单ID : "+detail.srcOrderNo+")");
			}else{
				holder.orderNo.setVisibility(View.GONE);
			}
			holder.mImgHe.setVisibility(View.GONE);
		}else{
			holder.mImgHe.setVisibility(View.VISIBLE);
			if (StringUtils.isNotBlank(detail.combinationOrderNo)){
				holder.orderNo.setVisibility(View.VISIBLE);
				holder.orderNo.setText(" (合单ID : "+detail.combinationOrderNo+")");
			}else{
				holder.orderNo.setVisibility(View.GONE);
			}
			holder.combineValueRoot.removeAllViews();//清空。才能不出现重复数据问题
			if (Lists.isNoBlank(detail.combiList)){
				for (CreditDetailResponse.Conbine conbine : detail.combiList){
					TextView  tv1 = (TextView)mInflater.inflate(R.layout.cell_credit_detail_value_tv_1, null);
					tv1.setText("订单ID : "+conbine.srcOrderNo);
					holder.combineValueRoot.addView(tv1);
					if (Lists.isNoBlank(conbine.info)){
						for (CreditDetailResponse.Info info : conbine.info){
							 TextView tv2 = (TextView)mInflater.inflate(R.layout.cell_credit_detail_value_tv, null);
							 String txt = "";
							 if (StringUtils.isNotBlank(info.title)){
								 txt = info.title+" "+info.text+" : "+info.value;
							 }else {
								 txt = info.text+" : "+info.value;
							 }
							 tv2.setText(txt);
							 holder.combineValueRoot.addView(tv2);
				          }
					    }
				     }
			}
		}

		// For a combined entry, isShow picks the visible block: false shows only the expand
		// control, while true hides it and shows the combined block. Non-combined rows hide both.
		if (detail.isCombine()) {
			if (detail.isShow) {
				holder.expandRoot.setVisibility(View.GONE);
				holder.combineRoot.setVisibility(View.VISIBLE);
			} else {
				holder.expandRoot.setVisibility(View.VISIBLE);
				holder.combineRoot.setVisibility(View.GONE);
			}
		} else {
			holder.expandRoot.setVisibility(View.GONE);
			holder.combineRoot.setVisibility(View.GONE);
		}

		// The flag is set on the entry rather than on the view, so the expanded state stays with
		// the data when rows are recycled.
		holder.expandRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detail.isShow = true;
				CreditDetailAdapter.this.notifyDataSetChanged();
			}
		});
		holder.packRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detail.isShow = false;
				CreditDetailAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	class ViewHolder {
		@InjectView
		TextView payType;
		@InjectView
		ImageView payHead;
		@InjectView
		TextView payAmount;
		@InjectView
		TextView orderNo;
		@InjectView
		LinearLayout valueRoot;
		@InjectView
		LinearLayout expandRoot;
		@InjectView
		LinearLayout packRoot;
		@InjectView
		FrameLayout combineRoot;
		@InjectView
		LinearLayout combineValueRoot;
		@InjectView
		ImageView  mImgHe;
		public ViewHolder(View view) {
			Injector.injectInto(this, view);
		}
	}

}
