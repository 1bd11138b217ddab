/*
 * Lists courier account types, each row showing the item's name and showing the check image only
 * on the selected position. selectItem starts at 0, so the first row is marked until setSelect
 * changes it. setSelect only stores the position, so the caller must call notifyDataSetChanged to
 * redraw. getView recycles rows through a ViewHolder stored as the view's tag and filled by
 * Injector.injectInto.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.CfgInfoResponse;

import java.util.List;

public class CourierTypeAdapter extends SAFAdapter<CfgInfoResponse.Item> {
	private LayoutInflater mInflater;
	private int selectItem = 0;
	private ViewHolder holder;

	public CourierTypeAdapter(Context context, List<CfgInfoResponse.Item> list) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
	}
	public void setSelect(int position){
		this.selectItem = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_courier_type, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		CfgInfoResponse.Item item = mList.get(position);
		if (item != null) {
			holder.accountTypeName.setText(item.name);
			// Visibility is set in both branches because a recycled row may still carry the check
			// from another position.
			if(position == selectItem){
				holder.selectImg.setVisibility(View.VISIBLE);
			}else{
				holder.selectImg.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		@InjectView
		TextView accountTypeName;
		@InjectView
		ImageView selectImg;
		public ViewHolder(View view) {
			Injector.injectInto(this, view);
		}
	}
}
