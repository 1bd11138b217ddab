/*
 * Shows exam answer options, each row colouring its text and choosing its icon from the answer's
 * isSelect flag. setSelect changes those flags on the Answer objects in the list and refreshes, so
 * selection state lives in the data rather than in the views. In single-choice mode one answer is
 * selected at a time; otherwise each tap toggles one answer.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.Lists;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.ExamsResponse;

import java.util.List;

/**
 * 答案adapter
 *
 */
public class AnswerAdapter extends SAFAdapter<ExamsResponse.Answer> {

    private LayoutInflater mInflater;
    /**
     * Holder of the row being bound; it is reassigned in every getView call.
     */
    private ViewHolder holder;
    private Context mContext;
    /**
     * 1代表单选题,其他代表多选题
     */
    private int type;

    public AnswerAdapter(Context mContext, List<ExamsResponse.Answer> list,int type) {
        super();
        this.mList = list;
        this.type=type;
        this.mContext=mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * With type 1 and four answers, setSelect(2) leaves only index 2 selected, and calling it
     * again keeps it selected; in other modes setSelect(2) twice returns index 2 to unselected. A
     * null or empty list changes nothing and skips the refresh; in single mode a position matching
     * no index clears every answer.
     */
    public void setSelect(int position){
        if (!Lists.isBlank(mList)){
            if (type==1){
                for (int i=0;i<mList.size();i++){
                    ExamsResponse.Answer answer=mList.get(i);
                    if (i==position){
                        answer.isSelect=true;
                    }else {
                        answer.isSelect=false;
                    }
                }
            }else {
                mList.get(position).isSelect=!mList.get(position).isSelect;
            }
            notifyDataSetChanged();
        }

    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.cell_answer, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ExamsResponse.Answer item = mList.get(i);
        // Both branches set the colour and the icon, so a recycled row keeps nothing from the
        // answer it showed before.
        if (item.isSelect){
            holder.answerTitle.setTextColor(mContext.getResources().getColor(R.color.exam_question_answer_txt_select));
            holder.answerImg.setImageResource(R.mipmap.answer_select);
        }else {
            holder.answerTitle.setTextColor(mContext.getResources().getColor(R.color.exam_question_answer_txt_normal));
            holder.answerImg.setImageResource(R.mipmap.answer_normal);
        }
        holder.answerTitle.setText(item.itemDesc);
        return view;
    }


    class ViewHolder extends SAFViewHolder {

        @InjectView
        TextView answerTitle;
        @InjectView
        ImageView answerImg;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
