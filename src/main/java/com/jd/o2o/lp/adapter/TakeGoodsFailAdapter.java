/*
 * Shows one text row per Dict reason in cell_take_goods_fail, recycling rows through a ViewHolder
 * kept in each view's tag.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.Dict;

import java.util.List;

/**
 * Reason rows of the fail / apply-out popups; the callers read the picked row from their own list by position.
 */
public class TakeGoodsFailAdapter extends SAFAdapter<Dict> {

	private LayoutInflater mInflater;

	public TakeGoodsFailAdapter(Context context, List<Dict> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation happens only for a fresh row; the holder created here is what later calls read
		// back from getTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_take_goods_fail, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Dict item = mList.get(position);
		// Dict.getText supplies the label; a null entry gets an empty string so a reused row does
		// not keep an older reason.
		holder.reasonText.setText(item != null ? item.getText() : "");
		return convertView;
	}

	class ViewHolder extends SAFViewHolder {

		@InjectView
		TextView reasonText;

		public ViewHolder(View view) {
			super(view);
		}
	}
}
