/*
 * Binds grabbed tasks to one of three row layouts chosen by getItemViewType: split-data items get
 * the completed-order layout, items with a non-empty combiList get the combined-order layout with
 * a horizontal grid of sub-orders, and all others get the in-progress layout with time left,
 * addresses, distances, bonus and tags. getView inflates a layout and tags its holder only when no
 * recycled view is given, then always rebinds through the matching setDataHolder method. Pixel
 * widths and margin params are computed once in the constructor and shared by all combined rows,
 * and the tags list is reused for every in-progress row. Row clicks open lp/order_detail through
 * Router with the task's deliveryOrderId.
 */
package com.jd.o2o.lp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.JodaUtils;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.ui.TagView;
import com.jd.o2o.lp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 已抢任务列表adapter
 *
 */
public class AlreadyTaskAdapter extends SAFAdapter<AlreadyTaskResponse.Task> {

    private LayoutInflater mInflater;
    private Activity mContext;
    private EventBus eventBus;

    /**
     * View type ids must run from 0 to getViewTypeCount() - 1, which is why these are 0, 1 and 2
     * and the count is 3.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;//合单类型，需要显示母单跟子单

    /**
     * Shared scratch list for business tags; setDataHolder clears it before each row, so it holds
     * only the row being bound.
     */
    private List<String> tags= new ArrayList<String>();
    public LPApp app;
    private float density;

    /**
     * Column widths in pixels for the combined-order grid: length for a single sub-order, length1
     * for rows with several, and length also sizes the grid's total width.
     */
    private int length;
    private int length1;
    private LinearLayout.LayoutParams lp;

    public AlreadyTaskAdapter(Activity context, List<AlreadyTaskResponse.Task> taskList, EventBus eventBus) {
        super();
        mList = taskList;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.eventBus = eventBus;
        app = (LPApp) LPApp.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;


        length = AppUtils.dip2px(mContext, 340);
        length1 = AppUtils.dip2px(mContext, 320);

       // One LayoutParams object with a 10px left margin, handed to every CombineAdapter this
       // adapter creates.
       lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 0, 0);
    }

    @Override
    public void add(List<AlreadyTaskResponse.Task> datas) {
        // A null batch only triggers a refresh, a null current list adopts the batch object as the
        // data, and otherwise the batch is appended in place to the existing list.
        if(datas == null) {
            notifyDataSetChanged();
            return;
        }
        if(mList == null) {
            mList = datas;
            notifyDataSetChanged();
            return;
        }
        mList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The type is worked out before the view check because both branches need it to pick the
        // layout or to cast the tag.
        int type = getItemViewType(i);
        final AlreadyTaskResponse.Task item = mList.get(i);

        // Each type's setDataHolder runs in both branches, so a recycled row is always fully
        // rebound to the current item.
        if (view == null) {

            switch (type) {
                case TYPE_1:
                    view = mInflater.inflate(R.layout.cell_already_order_1, null);
                    ViewHolder holder = new ViewHolder(view);
                    view.setTag(holder);
                    setDataHolder(item, holder, i);
                    break;
                case TYPE_2:
                    view = mInflater.inflate(R.layout.cell_already_order_2, null);
                    ViewHolder1 holder1 = new ViewHolder1(view);
                    view.setTag(holder1);
                    setDataHolder1(item, holder1, i);
                    break;
                case TYPE_3:
                    view = mInflater.inflate(R.layout.cell_already_order_3, null);
                    ViewHolder2 holder2 = new ViewHolder2(view);
                    view.setTag(holder2);
                    setDataHolder2(item, holder2);
                    break;
            }
        } else {
            // ListView only passes back a view of the same type, so the tag cast matches the
            // holder class created for that type.
            switch (type) {
                case TYPE_1:
                    ViewHolder holder = (ViewHolder) view.getTag();
                    setDataHolder(item, holder, i);
                    break;
                case TYPE_2:
                    ViewHolder1 holder1 = (ViewHolder1) view.getTag();
                    setDataHolder1(item, holder1, i);
                    break;
                case TYPE_3:
                    ViewHolder2 holder2 = (ViewHolder2) view.getTag();
                    setDataHolder2(item, holder2);
                    break;
            }
        }
        return view;
    }

    /**
     * 设置订单状态显示视图
     * @param item
     * @param holder
     * @param i
     */
    void setDataHolder(final AlreadyTaskResponse.Task item, ViewHolder holder, int i) {

        //显示到分钟
        long minute = item.restTime;
        // restTime 30 gives "30分" in yellow and 15 gives red; above 35 neither branch runs and the
        // text colour is left as it already is.
        holder.leftTime.setText(minute + "分");
        if(item.restTime <= 35 && item.restTime > 20) {
            //35分-21分
            holder.leftTime.setTextColor(mContext.getResources().getColor(R.color.yellow));
        }else if (item.restTime <= 20) {
            //20分及以下
            holder.leftTime.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        //调度
        if (item.allotType == 2) {
            holder.iconAllottype.setVisibility(View.VISIBLE);
        }else{
            holder.iconAllottype.setVisibility(View.GONE);
        }

        if(StringUtils.isNotBlank(item.shipperAddress)) {
            holder.addressBusinessText.setText(item.shipperAddress);
        }

        // Falls back to the full buyerAddress when the short address is blank.
        if (StringUtils.isNotBlank(item.buyerSimpleAddress)) {
            holder.addressCustomerText.setText(item.buyerSimpleAddress);
        } else {
            holder.addressCustomerText.setText(item.buyerAddress);
        }

        holder.shipperName.setText(item.shipperName);
        // The business distance is computed from the shipper coordinates alone, while the customer
        // distance goes from shipper to buyer coordinates.
        holder.addressBusinessLocation.setText(AppUtils.getDistance(item.shipperLatitude, item.shipperLongitude));

        holder.addressCustomerLocation.setText(AppUtils.getDistance(item.shipperLatitude, item.shipperLongitude, item.buyerLatitude, item.buyerLongitude));

        // A bonus shows only when Constant.isShowBonus() is true and bonus is non-blank; the text
        // is the formatted bonus, then "+" and the formatted premium if there is one, then 元.
        // Float.parseFloat throws NumberFormatException on a non-numeric string.
        if (Constant.isShowBonus() && StringUtils.isNotBlank(item.bonus)) {
            StringBuilder builder = new StringBuilder("");
            if (StringUtils.isNotBlank(item.premiumAmount)) {
                String bonusValue = AppUtils.formatFloat(Float.parseFloat(item.bonus));
                String prem = AppUtils.formatFloat(Float.parseFloat(item.premiumAmount));
                holder.bonus.setText(builder.append(bonusValue).append("+").append(prem).append("元"));
                holder.preamout.setVisibility(View.VISIBLE);
            } else {
                holder.bonus.setText(builder.append(AppUtils.formatFloat(Float.parseFloat(item.bonus))).append("元"));
                holder.preamout.setVisibility(View.GONE);
            }

        } else {
            holder.bonus.setText("--");
        }

        /**
         * 跳转至任务详情
         */
        holder.mContent.setOnClickListener(new View.OnClickListener() {
            // The listener is set on every bind, so it captures the item currently shown in this
            // row.
            @Override
            public void onClick(View view) {
                L.e("deliveryOrderId : " + item.deliveryOrderId);
                Bundle bundle = new Bundle();
                bundle.putLong("deliveryOrderId", item.deliveryOrderId);
                Router.getInstance().open("lp/order_detail",mContext,bundle);


            }
        });

        // Old tag views are removed and the shared list emptied first, so a recycled row never
        // shows another task's tags.
        holder.bizTags.removeAllViews();
        tags.clear();
        if(StringUtils.isNotBlank( item.bizTypeDes)) {
            // For example "a,b" becomes ["a","b"]; String.split never returns null and drops
            // trailing empty strings.
            String bizTypes[] = item.bizTypeDes.split(",");
            if(bizTypes != null && bizTypes.length >0) {
                tags.addAll(Arrays.asList(bizTypes));
            }
            if (Lists.isNoBlank(tags)) {
                holder.bizTags.setTags(tags);
            }
        }

        if(StringUtils.isNotBlank(item.orderNo)) {
            // The order number is shown with a leading "#", and the field is cleared when there is
            // none.
            holder.taskOrderNo.setText("#"+item.orderNo);
        }else{
            holder.taskOrderNo.setText("");
        }

    }

    /**
     * 设置已完成订单视图
     * @param item
     * @param mHolder1
     * @param position
     */
    void setDataHolder1(final AlreadyTaskResponse.Task item, ViewHolder1 mHolder1, int position) {

        //订单状态信息
        mHolder1.taskStatus.setText(item.taskStatusMsg);

        // The pattern uses HH, a 24-hour field, so afternoon update times parse as they are.
        Date time_24 = JodaUtils.addHour(JodaUtils.parseDate(item.updateTime, "yyyy-MM-dd HH:mm:ss"), 24);
        // When the session has no "server_date", now stays 0, so any parsed deadline compares as
        // later than now.
        long now = 0;
        if (app.session.get("server_date") != null) {
            now = (long) app.session.get("server_date");
        }

        //合单子标题
        if (item.isGroup == 1) {
            // A group title row (isGroup == 1) is greyed out, has no arrow, gets top and bottom
            // dividers and shows updateTime in the orderNo field; its click handler ignores taps.
            mHolder1.titleLine.setVisibility(View.VISIBLE);
            mHolder1.arrowIcon.setVisibility(View.INVISIBLE);
            mHolder1.bottomDivider.setVisibility(View.VISIBLE);
            mHolder1.topDivider.setVisibility(View.VISIBLE);
            mHolder1.shortDivider.setVisibility(View.GONE);
            mHolder1.divider.setVisibility(View.GONE);

            mHolder1.preTxt.setTextColor(mContext.getResources().getColor(R.color.text_999));
            mHolder1.needTxt.setTextColor(mContext.getResources().getColor(R.color.text_999));
            mHolder1.taskStatus.setTextColor(mContext.getResources().getColor(R.color.text_999));
            mHolder1.orderNo.setTextColor(mContext.getResources().getColor(R.color.text_999));
            mHolder1.contentLayout.setBackgroundResource(R.drawable.already_bg_grey_1);
            mHolder1.combineIcon.setVisibility(View.GONE);
            // title显示标题时间.
            if (StringUtils.isNotBlank(item.updateTime)) {
                mHolder1.orderNo.setText(item.updateTime);
            }

        } else {
            mHolder1.contentLayout.setBackgroundResource(R.drawable.already_bg_grey);
            mHolder1.titleLine.setVisibility(View.INVISIBLE);
            mHolder1.arrowIcon.setVisibility(View.VISIBLE);
            mHolder1.bottomDivider.setVisibility(View.GONE);
            mHolder1.topDivider.setVisibility(View.GONE);
            mHolder1.preTxt.setTextColor(mContext.getResources().getColor(R.color.date_clickable));
            mHolder1.needTxt.setTextColor(mContext.getResources().getColor(R.color.date_clickable));


            // Orange is used only for taskStatus 25 or 35 with sourceSysId "4" and an update less
            // than 24 hours before now: an updateTime of 10:00 gives a deadline of 10:00 the next
            // day, so a server time of 09:59 that day is still orange.
            if ((item.taskStatus == 25 || item.taskStatus == 35) && time_24.getTime() > now && "4".equals(item.sourceSysId)) {
                //已妥投时间 < 24小时

                mHolder1.taskStatus.setTextColor(mContext.getResources().getColor(R.color.orange_1));
            } else {
                mHolder1.taskStatus.setTextColor(mContext.getResources().getColor(R.color.date_clickable));
            }
            mHolder1.orderNo.setTextColor(mContext.getResources().getColor(R.color.date_clickable));

            if (StringUtils.isNotBlank(item.srcOrderNo)) {
                mHolder1.orderNo.setText(item.srcOrderNo);
            }
            //合单订单
            if (item.isCombineOrder) {
                //合单标题行加标识,其他不显示
                if (item.isCombineTitle()) {
                    mHolder1.combineIcon.setVisibility(View.VISIBLE);
                } else {
                    mHolder1.combineIcon.setVisibility(View.GONE);
                }

                //合单子单下横线是短虚线
                mHolder1.shortDivider.setVisibility(View.VISIBLE);
                mHolder1.divider.setVisibility(View.GONE);
            } else {
                mHolder1.combineIcon.setVisibility(View.GONE);
                mHolder1.shortDivider.setVisibility(View.GONE);
                mHolder1.divider.setVisibility(View.VISIBLE);
            }

        }


        // Unlike the in-progress row, these amounts go through AppUtils.formatString on the raw
        // strings and carry no 元 suffix.
        StringBuilder builder = new StringBuilder("");
        if (Constant.isShowBonus() && StringUtils.isNotEmpty(item.bonus)) {
            String bonusPrice = AppUtils.formatString(item.bonus);
            if (StringUtils.isNotBlank(item.premiumAmount)) {
                String preAmount = AppUtils.formatString(item.premiumAmount);
                mHolder1.preTxt.setText(builder.append(bonusPrice).append(
                        "+").append(preAmount));
            } else {
                mHolder1.preTxt.setText(builder.append(bonusPrice));
            }
        } else {
            mHolder1.preTxt.setText("--");
        }

        //订单状态
        mHolder1.taskStatus.setText(item.taskStatusMsg);

        //差额
        if (StringUtils.isNotBlank(item.differenceAmount)) {
            mHolder1.needTxt.setText(AppUtils.formatString(item.differenceAmount));
        } else {
            mHolder1.needTxt.setText("--");
        }

        // The listener is replaced on every bind; taps on group title rows do nothing, and all
        // other rows open the order detail.
        mHolder1.contentLayout.setOnClickListener(new View.OnClickListener() {
            //合单子标题不可点击
            @Override
            public void onClick(View view) {
                if (item.isGroup != 1) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("deliveryOrderId", item.deliveryOrderId);
                    Router.getInstance().open("lp/order_detail", mContext, bundle);
                }
            }
        });
    }

// 合单类型
    void setDataHolder2(final AlreadyTaskResponse.Task item ,ViewHolder2 holder2){

        holder2.combineIcon.setVisibility(View.VISIBLE);
        // The header shows the combined total, such as "3单", followed by the bonus text built as
        // in the in-progress row.
        holder2.totalNum.setText(item.combiTotal+"单");
        StringBuilder builder = new StringBuilder("");
        if (Constant.isShowBonus() && StringUtils.isNotEmpty(item.bonus)) {
            String bonusPrice = AppUtils.formatFloat(Float.parseFloat(item.bonus));
            if (StringUtils.isNotBlank(item.premiumAmount)) {
                String preAmount = AppUtils.formatFloat(Float.parseFloat(item.premiumAmount));
                holder2.evalueNum.setText(builder.append(bonusPrice).append(
                        "+").append(preAmount).append("元"));
            } else {
                holder2.evalueNum.setText(builder.append(bonusPrice).append("元"));
            }
        } else {
            holder2.evalueNum.setText("--");
        }

        if (StringUtils.isNotBlank(item.premiumAmount)) {
            holder2.premountIcon.setVisibility(View.VISIBLE);
        }else {
            holder2.premountIcon.setVisibility(View.GONE);
        }

        // This row type is only chosen when combiList is non-empty, so the count here is at least
        // 1.
        int length = item.combiList.size();

        // Each sub-order reserves length plus 30px: if length were 680px, two sub-orders would
        // give a grid 2 * (680 + 30) = 1420px wide.
        int gridWidth = length * (this.length + 30);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( gridWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        holder2.gridView.setLayoutParams(params);



        // Several sub-orders use the narrower length1 column and a single one uses length; with
        // one column per sub-order and NO_STRETCH, all sub-orders sit in one row at fixed widths.
        if(length >1){
            holder2.gridView.setColumnWidth(this.length1);
        }else{
            holder2.gridView.setColumnWidth(this.length);
        }

        holder2.gridView.setHorizontalSpacing(10);
        holder2.gridView.setStretchMode(GridView.NO_STRETCH);
        holder2.gridView.setNumColumns(length);

        // With an empty combiList the adapter stays null and setAdapter(null) leaves the grid with
        // no items.
        CombineAdapter mAdapter = null;

        // 绑定适配器
        if (Lists.isNoBlank(item.combiList)) {
            mAdapter = new CombineAdapter(mContext, item.combiList, lp);
        }

        holder2.gridView.setAdapter(mAdapter);

    }





    @Override
    public int getItemViewType(int position) {
        // Order of the checks matters: isSplitData wins over a non-empty combiList, and anything
        // else falls back to the in-progress layout.
        AlreadyTaskResponse.Task item = mList.get(position);
        if (item.isSplitData) {
            return TYPE_2;
        }else if(Lists.isNoBlank(item.combiList)){
            return TYPE_3;
        }else{
             int status = item.taskStatus;
            return TYPE_1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Views of the in-progress layout cell_already_order_1, filled by setDataHolder.
     */
    class ViewHolder extends SAFViewHolder {
        @InjectView
        TextView gotoDetail;
        @InjectView
        TextView taskOrderNo;
        @InjectView
        TextView leftTime;
        @InjectView
        TextView addressBusinessLocation;
        @InjectView
        TextView addressBusinessText;
        @InjectView
        TextView shipperName;
        @InjectView
        LinearLayout bonusRoot;
        @InjectView
        TextView   bonus;
        @InjectView
        ImageView preamout;
        @InjectView
        TextView addressCustomerLocation;
        @InjectView
        TextView addressCustomerText;
        @InjectView
        TagView bizTags;
        @InjectView
        ImageView iconAllottype;

        @InjectView
        View mContent;

        public ViewHolder(View view) {
            super(view);
        }
    }
    /**
     * 已完成
     */
    class ViewHolder1 extends SAFViewHolder {

        @InjectView
        TextView orderNo;
        @InjectView
        TextView preTxt;
        @InjectView
        TextView taskStatus;
        @InjectView
        TextView needTxt;
        @InjectView
        ImageView arrowIcon;
        @InjectView
        ImageView combineIcon;
        @InjectView
        LinearLayout contentLayout;
        // 以下是合单显示
        @InjectView
        View topDivider;
        @InjectView
        View bottomDivider;
        @InjectView
        View divider;
        @InjectView
        View shortDivider;
        @InjectView
        View titleLine;

        public ViewHolder1(View view) {
            super(view);
        }


    }
    /**
     * 合并订单
     *
     */
    class ViewHolder2 extends SAFViewHolder{

        @InjectView
        TextView totalNum;
        @InjectView
        TextView evalueNum;
        @InjectView
        ImageView combineIcon;

        @InjectView
        GridView gridView;
        @InjectView
        ImageView premountIcon;

        public ViewHolder2(View view) {
            super(view);
        }
    }

}
