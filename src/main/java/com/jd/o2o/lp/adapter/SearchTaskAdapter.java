/*
 * Lists task search results with the task number, status and update time. Tapping a row puts its
 * Task in a bundle under "order" and opens the lp/goods_info route through the shared Router
 * instance. add appends further results to the same list and refreshes the view.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.SearchTaskResponse.Task;

import java.util.List;

public class SearchTaskAdapter extends SAFAdapter<Task> {

	private LayoutInflater mInflater;
	private ViewHolder holder;
	private Context mContext;

	public SearchTaskAdapter(Context context, List<Task> taskList) {
		this.mList = taskList;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	// 数据追加
	@Override
	public void add(List<Task> taskList) {
		// Null input is ignored; if no list exists yet, the given list object itself becomes
		// mList.
		if (taskList != null) {
			if (mList == null) {
				mList = taskList;
				notifyDataSetChanged();
			} else {
				mList.addAll(taskList);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Task item = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.cell_already_order_2, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			
			// 订单号
			if (StringUtils.isNotBlank(item.taskNo)) {
				holder.orderNo.setText(item.taskNo);
			}
			// 状态
			if (item.taskStatus == 20) {
				holder.taskStatus.setText("待取货");
			} else if (item.taskStatus == 30) {
				holder.taskStatus.setText("待妥投");
			} else if (StringUtils.isNotBlank(item.taskStatusMsg)) {
				holder.taskStatus.setText(item.taskStatusMsg);
			}
			// 时间
			if (StringUtils.isNotBlank(item.updateTime)) {
				holder.updateTime.setText(item.updateTime);
			}
			
			//页面跳转
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// 封装数据 发送给下一个界面
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", item);
					
					// Uses the Router singleton, unlike MyLessonAdatper, which receives its router
					// through the constructor.
					Router mRouter = Router.getInstance();
					mRouter.open("lp/goods_info", mContext, bundle);
				}
			});
		}
		return convertView;
	}

	class ViewHolder extends SAFViewHolder {
		@InjectView
		TextView orderNo;
		@InjectView
		TextView taskStatus;
		@InjectView
		TextView updateTime;
		@InjectView
		LinearLayout rootLayout;
		
		public ViewHolder(View rootView) {
			super(rootView);
		}
	}

}
