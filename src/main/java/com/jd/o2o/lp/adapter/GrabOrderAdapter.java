/*
 * Binds each grab-order task to a recycled list row, but only from the task's first delivery
 * order. Each row shows the shipper name and address, the buyer address, two distances, the
 * remaining time, the bonus with an optional premium, and a row of tags. getView reuses the
 * ViewHolder stored in the view's tag, and refills a holder field and a tags list that every row
 * shares. The grab button checks the network, then sends the task number and city id to
 * GrabOrderUtil with the shared event bus. Tapping the row content opens the order-detail route
 * with the delivery order id.
 */
package com.jd.o2o.lp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.OrderDetailResponse;
import com.jd.o2o.lp.domain.TaskOrderListResponse;
import com.jd.o2o.lp.ui.TagView;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.GrabOrderUtil;
import com.jd.o2o.lp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
public class GrabOrderAdapter extends SAFAdapter<TaskOrderListResponse.TaskOrder> {
    private LayoutInflater mInflater;
    /**
     * Overwritten on every getView call, so it only refers to the holder of the row being bound at
     * that moment.
     */
    private ViewHolder holder;
    private Activity mContext;
    private EventBus eventBus;
    /**
     * Scratch list shared by all rows: getView clears and refills it before passing it to the
     * TagView, so its contents belong to the last bound row.
     */
    private List<String> tags = new ArrayList<String>();
    public LPApp app;

    /**
     * The list is kept by reference rather than copied, so callers that change it must notify the
     * adapter themselves.
     */
    public GrabOrderAdapter(Activity context, List<TaskOrderListResponse.TaskOrder> list,EventBus eventBus) {
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.eventBus = eventBus;
        app = LPApp.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // A row is inflated only when no recycled view is given; the holder created here is stored
        // as the view tag and read back on later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_grab_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TaskOrderListResponse.TaskOrder item = mList.get(position);
        // A missing task, or a task without a usable first delivery order, returns the view
        // untouched, so a recycled view keeps what the previous row bound into it.
        if (item == null || item.deliveryOrderList == null || item.deliveryOrderList.isEmpty() || item.deliveryOrderList.get(0) == null)
        {
            return convertView;
        }
        final TaskOrderListResponse.DeliveryOrder order = item.deliveryOrderList.get(0);

        // Blank fields clear the text view, so a recycled view never shows the previous row's
        // value.
        if (StringUtils.isNotBlank(order.shipperName))
        {
            holder.shipperName.setText(order.shipperName);
        }
        else
        {
            holder.shipperName.setText("");
        }

        if (StringUtils.isNotBlank(order.shipperAddress))
        {
            holder.addressBusinessText.setText(order.shipperAddress);
        }
        else
        {
            holder.addressBusinessText.setText("");
        }

        if (StringUtils.isNotBlank(order.buyerSimpleAddress))
        {
        	holder.addressCustomerText.setText(order.buyerSimpleAddress);
        }
        else
        {
            holder.addressCustomerText.setText("");
        }

        // The first distance uses only the shipper coordinates and the second uses shipper and
        // buyer coordinates; both strings come from AppUtils.getDistance.
        holder.addressBusinessLocation.setText(AppUtils.getDistance(order.shipperLatitude,order.shipperLongitude));
        holder.addressCustomerLocation.setText(AppUtils.getDistance(order.shipperLatitude,order.shipperLongitude, order.buyerLatitude, order.buyerLongitude));

        // Negative remaining time is clamped to zero, so -3 is shown as "0"; when the check fails
        // the text view is not written at all.
        if (StringUtils.isNotBlank(order.restTime))
        {
            long minute = order.restTime;
            if (minute < 0)
            {
                minute = 0l;
            }
            holder.leftTimeValue.setText(minute+"");
        }

        // The bonus appears only when Constant.isShowBonus() allows it and a bonus is present;
        // otherwise the premium icon is hidden and "--" is shown at 20sp. A non-zero premium shows
        // the icon and prints bonus and premium joined by "+" at 17sp; a zero or blank premium
        // prints the bonus alone at 20sp.
        if (Constant.isShowBonus() && StringUtils.isNotBlank(order.bonus))
        {
            if (StringUtils.isNotBlank(order.premiumAmount) && Float.parseFloat(order.premiumAmount)!=0) {
                holder.preamout.setVisibility(View.VISIBLE);
            }else{
                holder.preamout.setVisibility(View.GONE);
            }
    	    if (StringUtils.isNotBlank(order.premiumAmount) && Float.parseFloat(order.premiumAmount)!=0 ) {
    	    	String bonus = AppUtils.formatFloat(Float.parseFloat(order.bonus));
    	    	String protectPrice = AppUtils.formatFloat(Float.parseFloat(order.premiumAmount));
    	        holder.bonus.setTextSize(TypedValue.COMPLEX_UNIT_SP,17.0F);
    	        holder.bonus.setText("￥"+ bonus + "+" + protectPrice);
    	    } else {
    		    holder.bonus.setTextSize(TypedValue.COMPLEX_UNIT_SP,20.0F);
    		    holder.bonus.setText("￥"+AppUtils.formatFloat(Float.parseFloat(order.bonus)));
    	    }
        
        }else{
            holder.preamout.setVisibility(View.GONE);
            holder.bonus.setTextSize(TypedValue.COMPLEX_UNIT_SP,20.0F);
            holder.bonus.setText("--");
        }

        // The tag row is rebuilt from scratch: comma-separated business type descriptions come
        // first, then an amount-payable tag when the extended order carries a total.
        holder.bizRoot.removeAllViews();
        tags.clear();
        if(StringUtils.isNotBlank(order.bizTypeDes)){
            String[] bizs = order.bizTypeDes.split(",");
            if(bizs != null && bizs.length>0){
                tags.addAll(Arrays.asList(bizs));
            }
        }
        if(order.deliveryOrderExtendVO != null && StringUtils.isNotBlank(order.deliveryOrderExtendVO.orderTotalMoney)){
            tags.add("应付款：￥"+order.deliveryOrderExtendVO.orderTotalMoney);
        }
        // A non-empty list shows the TagView; the check below hides it again when the list is
        // empty.
        if (Lists.isNoBlank(tags)) {
            holder.bizRoot.setVisibility(View.VISIBLE);
            holder.bizRoot.setTags(tags);
        }

        //没有数据不显示标签
        if (tags == null || tags.size() == 0) {
            holder.bizRoot.setVisibility(View.GONE);
        }

        // Both listeners are replaced on every bind so that the captured item and order belong to
        // the row currently shown.
        holder.grabOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!SAFUtils.checkNetworkStatus(mContext)){
                    ToastUtils.showShort(mContext,"当前环境无网络，无法进行抢单！");
                }else{
                    // Only the task number and the first delivery order's city id are set before
                    // the grab request is handed over.
                    OrderDetailResponse.OrderData data = new OrderDetailResponse.OrderData();
                    data.taskNo = item.taskNo;
                    data.cityId =  item.deliveryOrderList.get(0).cityId;
                    GrabOrderUtil.grabOrder(mContext, data, eventBus);
                }
            }
        });

        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The detail screen receives the delivery order id under the key deliveryOrderId.
                b.putLong("deliveryOrderId", order.id);
                Router.getInstance().open("lp/order_detail", mContext, b);
            }
        });
        return convertView;
    }


    class ViewHolder extends SAFViewHolder { 
        @InjectView
        TagView bizRoot;
        @InjectView
        ImageView preamout;
        @InjectView
        TextView addressCustomerText;
        @InjectView
        TextView leftTimeValue;
        @InjectView
        TextView bonus;
        @InjectView
        TextView grabOrder;
        @InjectView
        TextView addressCustomerLocation;
        @InjectView
        TextView shipperName;
        @InjectView
        TextView addressBusinessText;
        @InjectView
        TextView addressBusinessLocation;
        @InjectView
        LinearLayout llContent;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
