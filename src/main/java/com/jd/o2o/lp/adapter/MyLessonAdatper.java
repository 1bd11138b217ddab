/*
 * Renders each lesson as a list row with a cover image, two titles, an exam button and a grid of
 * its steps. For a lesson whose course has steps, getView builds a new MyLessonStepAdatper with
 * the lesson's hasRight flag. It wires grid clicks so that, when the lesson is unlocked, the
 * tapped step is marked done and its courseUrl opened through the Router given to the constructor.
 * For a row whose lesson has no course, getView only hides the exam button.
 */
package com.jd.o2o.lp.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFAdapter;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.MyLessonResponse;
import com.jd.o2o.lp.ui.MyInnerGridView;
import com.jd.o2o.lp.utils.ToastUtils;

import java.util.List;

public class MyLessonAdatper extends SAFAdapter<MyLessonResponse.Lesson> {
	private LPApp app = LPApp.getInstance();
	private Activity mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * Overwritten by every row that has steps, so it only ever refers to the step adapter of the
	 * row bound most recently.
	 */
	private MyLessonStepAdatper stepAdatper;
	private Router router;
	
	public MyLessonAdatper(Activity mContext,List<MyLessonResponse.Lesson> list, Router router) {
		this.mList = list;
		this.mContext = mContext;
		this.router = router;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored in the tag on inflation and read back when a view is recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_my_lesson, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MyLessonResponse.Lesson lesson = mList.get(position);
		final MyLessonResponse.Course course = lesson.course;
		
		if (course != null) {
			
			// 封面图片
			if (StringUtils.isNotBlank(course.titleImage)) {
				app.imageLoader.displayImage(course.titleImage, holder.courseTitleImg, R.mipmap.course_first_title_img);
			} else {
				holder.courseTitleImg.setImageResource(R.mipmap.course_first_title_img);
			}
			// 课程标题
			holder.courseFirstTitle.setText(course.title);
			holder.courseSecondTitle.setText(course.subTitle);
			// 考试按钮
			holder.goExam.setVisibility(View.VISIBLE);
			// The exam icon reflects access, but the click listener below shows the same toast
			// whether or not the lesson is unlocked.
			if (lesson.hasRight) {
				holder.goExam.setImageResource(R.mipmap.exam_normal);
			} else {
				holder.goExam.setImageResource(R.mipmap.exam_lock);
			}
			holder.goExam.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtils.showShort(mContext, "去考试咯");
				}
			});
			
			// 小课列表
			if (Lists.isNoBlank(course.steps)) {
				stepAdatper = new MyLessonStepAdatper(mContext, course.steps, lesson.hasRight);
				// 每一行使用自己的小课适配器
				final MyLessonStepAdatper currentStepAdatper = stepAdatper;
				// A transparent selector, a ColorDrawable with color 0, suppresses the grid's
				// default press highlight.
				holder.stepGridView.setSelector(new ColorDrawable(0));
				holder.stepGridView.setAdapter(stepAdatper);
				holder.stepGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (lesson.hasRight) {
							currentStepAdatper.setSelect(position);
							Bundle bundle = new Bundle();
							bundle.putBoolean("h5post", false);
							bundle.putBoolean("h5get", true);
							bundle.putString("h5url", ((MyLessonResponse.Step) currentStepAdatper.getItem(position)).courseUrl);
							router.open("lp/h5_reorcharge", mContext, bundle);
						}
					}
				});
			} else {
				// Clearing both the adapter and the listener keeps a recycled row from showing, or
				// reacting to, the steps of the lesson it displayed before.
				holder.stepGridView.setAdapter(null);
				holder.stepGridView.setOnItemClickListener(null);
			}
			
		} else {
			// 隐藏考试键
			holder.goExam.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder extends SAFViewHolder {

		@InjectView
		ImageView courseTitleImg;
		@InjectView
		TextView courseFirstTitle;
		@InjectView
		TextView courseSecondTitle;
		@InjectView
		MyInnerGridView stepGridView;
		@InjectView
		ImageView goExam;
		
		public ViewHolder(View rootView) {
			super(rootView);
		}

	}
}
