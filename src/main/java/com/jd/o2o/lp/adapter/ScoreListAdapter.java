/*
 * Fills score-detail rows from a list of OrderScore records, each showing the rule name, creation
 * time, an optional delivery order line and the signed points. Rows are recycled through a
 * ViewHolder held in the view's tag, and the adapter keeps the list it was given by reference.
 */
package com.jd.o2o.lp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.ScoreDetailListResponse;

import java.util.List;

/**
 * Score detail rows: rule, time, delivery order number and the points it gave; pages are appended with add(List).
 */
public class ScoreListAdapter extends SAFAdapter<ScoreDetailListResponse.OrderScore> {

    private LayoutInflater mInflater;
    private EventBus eventBus;

    public ScoreListAdapter(Activity context, List<ScoreDetailListResponse.OrderScore> list, EventBus eventBus) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.eventBus = eventBus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_score_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScoreDetailListResponse.OrderScore item = mList.get(position);
        if (item != null) {
            holder.scoreRuleName.setText(item.ruleName);
            holder.scoreCreateTime.setText(item.createTime);
            // The order line is set VISIBLE explicitly because a recycled row may still be GONE
            // from an entry without an order number; GONE also frees the line's space in the row.
            if (StringUtils.isNotBlank(item.deliveryOrderNo)) {
                holder.scoreOrderNo.setVisibility(View.VISIBLE);
                holder.scoreOrderNo.setText("配送单号：" + item.deliveryOrderNo);
            } else {
                holder.scoreOrderNo.setVisibility(View.GONE);
            }
            // The points go through formatScore, so the cell shows either a signed value or a bare
            // 0.
            holder.scoreValue.setText(formatScore(item.score));
        }
        return convertView;
    }

    /**
     * Points without a sign are gains, shown as "+5"; "-3" stays as it is; blank shows "0".
     */
    private String formatScore(String score) {
        if (StringUtils.isBlank(score)) {
            return "0";
        }
        // Trimming first keeps the sign check working on padded input: " 7" becomes "7" and then
        // "+7", and "+2" is returned unchanged rather than turned into "++2".
        String s = score.trim();
        if (s.startsWith("-") || s.startsWith("+")) {
            return s;
        }
        return "+" + s;
    }

    class ViewHolder extends SAFViewHolder {

        @InjectView
        TextView scoreRuleName;

        @InjectView
        TextView scoreCreateTime;

        @InjectView
        TextView scoreOrderNo;

        @InjectView
        TextView scoreValue;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
