/*
 * Shows one row per day of promotion results: the date, total installs, reward money and ranking,
 * copied from each PopularizeDay.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.JodaUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.PopularizeSourceResponse.PopularizeDay;

import java.util.List;

public class PopularizeAdapter extends SAFAdapter<PopularizeDay> {

	private LayoutInflater mInflater;
	private ViewHolder holder;
	public PopularizeAdapter(Context mContext,List<PopularizeDay> list) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_popularize_day, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PopularizeDay po = mList.get(position);
		// The row's text is filled only when this check on the whole item passes.
		if (StringUtils.isNotBlank(po)) {
			// popularizeDate is parsed and re-formatted with the pattern yyyy/MM/dd: a four-digit
			// year and a two-digit month and day, separated by slashes.
			holder.date.setText(JodaUtils.format(JodaUtils.parseDate(po.popularizeDate),"yyyy/MM/dd"));
			// Concatenating with an empty string makes each value a String, so setText shows it as
			// text and never treats it as a string resource id.
			holder.totalInstall.setText(po.installTotal + "");
			holder.rewards.setText(po.rewardMoney + "");
			holder.rank.setText(po.ranking + "");
		}
		return convertView;
	}

	class ViewHolder extends SAFViewHolder {
		@InjectView
		TextView date;
		@InjectView
		TextView totalInstall;
		@InjectView
		TextView rewards; // 奖金
		@InjectView
		TextView rank; // 排名
		
		public ViewHolder(View rootView) {
			super(rootView);
		}
	}
}
