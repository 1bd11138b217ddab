/*
 * Shows messages as list rows, each with a title and a send time reformatted for display. A row
 * shows either the text content or a cover image, and a detail area appears only when the message
 * has a link. The message list is held by reference: addData appends later pages to it and
 * refreshes the view. getView rebinds recycled rows through the ViewHolder kept in each view's
 * tag.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.MessageResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends SAFAdapter<MessageResponse.MessageEntity> {

    private Context mContext;

    public MessageListAdapter(List list, Context context) {
        this.mContext = context;
        this.mList = list;

    }

    /**
     * Entries are appended only when a list is already held, but notifyDataSetChanged runs either
     * way.
     */
    public void addData(List list) {
        if(this.mList!=null){
            this.mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.cell_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        MessageResponse.MessageEntity entity = mList.get(position);
        if(entity!=null) {
            // A message with a cover image shows the image in place of the text. Both views'
            // visibility is set each time, so a recycled row never keeps the other mode.
            if (StringUtils.isBlank(entity.getMsgCoverImg())) {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.ivContent.setVisibility(View.GONE);
                holder.tvContent.setText(entity.getMsgContent());
            } else {
                holder.tvContent.setVisibility(View.GONE);
                holder.ivContent.setVisibility(View.VISIBLE);
                LPApp.getInstance().imageLoader.displayImage(entity.getMsgCoverImg(), holder.ivContent);
            }
            // The detail area is shown only for messages that carry a link.
            if (StringUtils.isBlank(entity.msgLink)) {
                holder.rlDetail.setVisibility(View.GONE);
            } else {
                holder.rlDetail.setVisibility(View.VISIBLE);
            }

            holder.tvTitle.setText(entity.getMsgTitle());

            holder.tvTime.setText(ConvertDateTime(entity.getSendTime()));
        }

        return convertView;
    }

    /**
     * Parses a compact yyyyMMddHHmmss timestamp and reformats it as yyyy-MM-dd HH:mm. On a parse
     * failure it prints the stack trace and returns an empty string.
     */
    private String ConvertDateTime(String time){
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss") ;
        Date date1 ;
        String outTime="";
        try {
            date1 = format1.parse(time) ;
            format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm") ;
            outTime = format1.format(date1) ;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outTime ;
    }

    class ViewHolder extends SAFAdapter<MessageResponse.MessageEntity>.SAFViewHolder {
        @InjectView
        TextView tvTitle;

        @InjectView
        TextView tvDetail;

        @InjectView
        ImageView ivContent;

        @InjectView
        TextView tvContent;

        @InjectView
        RelativeLayout rlDetail;

        @InjectView
        TextView tvTime;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
