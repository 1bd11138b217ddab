/*
 * Renders the steps of one lesson as grid cells, each with a title, an image and a state icon. One
 * hasRight flag applies to the whole list. When it is false, every cell shows the locked
 * background and icon. When it is true, a cell shows the done icon and star if its isDone is set,
 * otherwise the go icon; setSelect is the only method here that changes isDone.
 */
package com.jd.o2o.lp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.MyLessonResponse;

import java.util.List;

public class MyLessonStepAdatper extends SAFAdapter<MyLessonResponse.Step> {
	private LPApp app = LPApp.getInstance();
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * Fixed at construction, so a change in access needs a new adapter instance.
	 */
	private boolean hasRight;
	
	public MyLessonStepAdatper(Context mContext,List<MyLessonResponse.Step> list, boolean hasRight) {
		this.mList = list;
		this.hasRight = hasRight;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only ever sets isDone to true, so a selected step stays done for the life of this list;
	 * position must be a valid index.
	 */
	public void setSelect(int position) {
		mList.get(position).isDone = true;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_course_step, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyLessonResponse.Step step = mList.get(position);
		holder.stepTitle.setText(step.courseName);
		// A blank image URL goes straight to the default step image instead of through the loader.
		if (StringUtils.isNotBlank(step.courseImage)) {
			app.imageLoader.displayImage(step.courseImage, holder.stepImg, R.mipmap.step_default_img);
		} else {
			holder.stepImg.setImageResource(R.mipmap.step_default_img);
		}
		
		if (hasRight) {
			holder.stepRoot.setBackgroundResource(R.mipmap.step_bg_normal);
			if (step.isDone) {
				holder.stepStar.setVisibility(View.VISIBLE);
				holder.stepGo.setImageResource(R.mipmap.step_state_done);
			} else {
				holder.stepStar.setVisibility(View.GONE);
				holder.stepGo.setImageResource(R.mipmap.step_state_go);
			}
		} else {
			holder.stepRoot.setBackgroundResource(R.mipmap.step_bg_lock);
			// Locked cells hide the star even for steps already marked done.
			holder.stepStar.setVisibility(View.GONE);
			holder.stepGo.setImageResource(R.mipmap.step_state_lock);
		}
		
		return convertView;
	}

	class ViewHolder extends SAFViewHolder {

		@InjectView
		ImageView stepImg;
		@InjectView
		TextView stepTitle;
		@InjectView
		ImageView stepStar;
		@InjectView
		ImageView stepGo;
		@InjectView
		LinearLayout stepRoot;
		
		public ViewHolder(View rootView) {
			super(rootView);
		}

	}
}
