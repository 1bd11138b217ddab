/*
 * Lists the per-order income details of one day: delivery number, buyer price, seller price and
 * their difference, plus settlement state and amount. The constructor reads once whether the user
 * is a third-party company account; for those accounts the settlement state and amount are hidden.
 * Rows are reused through the ViewHolder kept in each view's tag, which is reassigned to a shared
 * holder field on every call.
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
import com.jd.o2o.lp.domain.AccountTypeEnum;
import com.jd.o2o.lp.domain.ProxyDayIncomeResponse;
import com.jd.o2o.lp.domain.User;

import java.util.List;

public class MyIncomeDayDetailAdapter extends SAFAdapter<ProxyDayIncomeResponse.ProxyIncomeVO> {
	private LayoutInflater mInflater;
	private ViewHolder holder;
    private boolean isThird;

    public MyIncomeDayDetailAdapter(Context mContext, List<ProxyDayIncomeResponse.ProxyIncomeVO> list) {
        this.mList = list;
        this.mInflater = LayoutInflater.from(mContext);
        isThird = (User.currentUser().acountType == AccountTypeEnum.THETHIRD_COMPANY.getCode());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	   if(convertView == null){
			convertView = mInflater.inflate(R.layout.cell_myincome_proxy_day, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
	   
	   ProxyDayIncomeResponse.ProxyIncomeVO item = mList.get(position);
	   if(item != null) {
		   // The delivery number is written only when present, while the three price fields are
		   // written whenever the item exists, each turned into a string by concatenation.
		   if(StringUtils.isNotBlank(item.deliveryNo)){
			   holder.deliveryNo.setText(item.deliveryNo);
		   }
		   
		   holder.orderBuyerPrice.setText(""+item.orderBuyerPrice);
		   holder.orderSellerPrice.setText(""+item.orderSellerPrice);
		   holder.differenceAmount.setText(item.differenceAmount+"");
		   // Both settlement views have their visibility set each time, so a recycled row matches
		   // the current account type.
		   if(isThird){
			   holder.type.setVisibility(View.GONE);
			   holder.money.setVisibility(View.GONE);
		   }else{
			   holder.type.setVisibility(View.VISIBLE);
			   holder.money.setVisibility(View.VISIBLE);
			   // Type 0 shows the settled label and any other value shows the unsettled one; a
			   // blank money value clears the text.
			   if(item.type == 0 ){
				   holder.type.setText("已结清");
			   }else{
				   holder.type.setText("未结清");
			   }
			   if(StringUtils.isNotBlank(item.money)){
				   holder.money.setText(item.money+"");
			   }else{
				   holder.money.setText("");
			   }
		   }
	   }
	   
       return convertView;
    }
    
    class ViewHolder extends SAFViewHolder {
    	@InjectView
    	TextView deliveryNo;
    	@InjectView
    	TextView orderBuyerPrice;
    	@InjectView
    	TextView orderSellerPrice;
    	@InjectView
    	TextView differenceAmount;
    	@InjectView
    	TextView type;
    	@InjectView
    	TextView money;
    	
		public ViewHolder(View view) {
			super(view);
		}
    }
}
