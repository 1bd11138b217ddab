/*
 * Feeds the share grid from a list of ShareItem entries, drawing each cell's icon from a drawable
 * resource id and its title as text. A click handler can call getItemName to look up the target's
 * name by position.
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

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.ShareItem;

import java.util.List;

/**
 * Share targets of the share sheet grid: icon above title; getItemName gives the platform name to share to.
 */
public class ShareAdapter extends SAFAdapter<ShareItem> {

    private LayoutInflater mInflater;

    public ShareAdapter(Context context, List<ShareItem> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    /**
     * Platform name (e.g. Wechat.NAME) of the cell, or "" when there is none.
     */
    public String getItemName(int position) {
        // Falls back to an empty string when the item or its name is null, so callers can compare
        // the result without a null check.
        ShareItem item = getItem(position);
        return item != null && item.shareName != null ? item.shareName : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_share, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShareItem item = mList.get(position);
        if (item != null) {
            // shareIcon holds a drawable resource id, which is why setImageResource is used rather
            // than loading an image from an address.
            holder.shareIcon.setImageResource(item.shareIcon);
            holder.shareTitle.setText(item.shareTitle);
        }
        return convertView;
    }

    class ViewHolder extends SAFViewHolder {

        @InjectView
        ImageView shareIcon;

        @InjectView
        TextView shareTitle;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
