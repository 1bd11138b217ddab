/*
 * Fetches the current courier's lessons from the server and shows one card per lesson, with a
 * title image, a grid of course steps, a star rating and an exam button. onCreateView injects the
 * views and initViews starts MyLessonTask, whose handler stores the parsed reply in
 * myLessonResponse for onPostExecute to render through showMyLesson and getSubView. Tapping a step
 * opens a video or an H5 page, and tapping the exam button runs CheckExamTask, which opens
 * ExamFragment or explains the refusal. A RefreshLessonEvent reruns the lesson request, and one
 * ExamDialog is shared by every message shown.
 */
package com.jd.o2o.lp.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.MyLessonStepAdatper;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.MyLessonResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.RefreshLessonEvent;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.ui.MyInnerGridView;
import com.jd.o2o.lp.ui.dialog.ExamDialog;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

 public class MyLessonFragment extends BaseFragment {

	/**
	 * Holds the lesson cards; showMyLesson clears and refills it on every successful load.
	 */
	@InjectView
	LinearLayout viewGroup;
	
	@InjectView
	TextView title;
	
	private LayoutInflater mInflater;
	
	private MyLessonTask myLessonTask;
	/**
	 * Written from the HTTP handler inside MyLessonTask.onExecute and read in its onPostExecute;
	 * null means no parsed reply.
	 */
	private MyLessonResponse myLessonResponse;
	/**
	 * Created on first use by showResponseMsg and reused afterwards, so only one exam message
	 * dialog exists per fragment.
	 */
	private ExamDialog examDialog;
	
	/**
	 * Response codes from the exam check; only ONLINETRAINING_TRAINED ("62") is compared against,
	 * in showResponse.
	 */
	public enum ExamEnum {
		
		ONLINETRAINING_OPEN("60", "已开通"),
		ONLINETRAINING_TRAINED("62", "已培训"),
		SECONDTRAINING_TRAINED("64", "第二关已培训"),
		ONLINETRAINING_UNDELIVERY("63", "未妥投"),
		ONLINETRAINING_UNOPEN("61", "未开通");
		
		public String code;
		public String msg;

		ExamEnum(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}
		
		public String getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}
		
	}
	
	/**
	 * Values for a step's courseUrlType; the click handler tests only for VIDEO (2), and any other
	 * value is treated as an H5 page.
	 */
	public enum CourseEnum {
		
		H5(1, "h5"),
		VIDEO(2, "视频");
		
		public int code;
		public String msg;

		CourseEnum(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
		
		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}
		
	}
	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_my_lesson, container, false);
		Injector.injectInto(this, v);
		initViews();
		return v;
	}

	@OnClick(id = R.id.left_button)
	void clickLeft() {
		eventBus.post(new DisplayMenuEvent(MenuManager.MenuType.MINE));
	}
	
	private void initViews(){
		//设置标题
		title.setText("我的学习");
		myLessonTask = new MyLessonTask();
		AsyncTaskExecutor.executeAsyncTask(myLessonTask);
	}
	
	private void showMyLesson(List<MyLessonResponse.Lesson> result) {
		// Removing old cards first keeps a refresh from appending a second copy of every lesson.
		if (viewGroup.getChildCount() > 0) {
			viewGroup.removeAllViews();
		}
		
		for(final MyLessonResponse.Lesson lesson : result) {
			View view = getSubView(lesson);
			viewGroup.addView(view);
		}
	}
	
	private View getSubView(final MyLessonResponse.Lesson lesson) {
		final MyLessonResponse.Course course = lesson.course;
		// The inflater is built lazily from mContext and kept for later cards.
		if (mInflater == null) {
			mInflater = LayoutInflater.from(mContext);
		}
		final LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.cell_my_lesson, null);
		ImageView courseTitleImg = (ImageView) view.findViewById(R.id.courseTitleImg);
		TextView courseFirstTitle = (TextView) view.findViewById(R.id.courseFirstTitle);
		TextView courseSecondTitle = (TextView) view.findViewById(R.id.courseSecondTitle);
		MyInnerGridView stepGridView = (MyInnerGridView) view.findViewById(R.id.stepGridView);
		ImageView goExam = (ImageView) view.findViewById(R.id.goExam);
		LinearLayout pointLevel = (LinearLayout) view.findViewById(R.id.pointLevel);
		
		// A blank titleImage shows the placeholder directly; otherwise the loader uses the same
		// image as its placeholder.
		if (StringUtils.isNotBlank(course.titleImage)) {
			app.imageLoader.displayImage(course.titleImage, courseTitleImg, R.mipmap.course_first_title_img);
		}else {
			courseTitleImg.setImageResource(R.mipmap.course_first_title_img);
		}
		final MyLessonStepAdatper stepAdatper = new MyLessonStepAdatper(
				mContext, course.steps, lesson.hasRight);
		// A transparent selector hides the grid's default press highlight.
		stepGridView.setSelector(new ColorDrawable(0));
		stepGridView.setAdapter(stepAdatper);
		stepGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// A step opens only when the lesson has rights and the step has a non-blank URL;
				// otherwise the lesson's message is shown if it has one.
				if (lesson.hasRight && StringUtils.isNotBlank(stepAdatper.getItem(position).courseUrl)) {
					// The step is marked selected one second later, whether or not the launch
					// below succeeds.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							stepAdatper.setSelect(position);
						}
					}, 1000);
					try {
						// For a URL such as ".../a.mp4" the extension is "mp4" and the MIME type
						// comes from the platform map, so a system player can be chosen; a failed
						// launch lands in the catch below and is only logged.
						if (stepAdatper.getItem(position).courseUrlType == CourseEnum.VIDEO.code) {//视频
							String url = stepAdatper.getItem(position).courseUrl;
							String extension = MimeTypeMap.getFileExtensionFromUrl(url);  
							String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
							mediaIntent.setDataAndType(Uri.parse(url), mimeType);
							startActivity(mediaIntent);
						} else {//h5
							Bundle bundle = new Bundle();
							bundle.putBoolean("h5post", false);
							bundle.putBoolean("h5get", true);
							// Line breaks are stripped from the course name so it fits on one
							// title line.
							bundle.putString("title", stepAdatper.getItem(position).courseName.replace("\n", ""));
							bundle.putString("h5url", stepAdatper.getItem(position).courseUrl);
							router.open("lp/h5_reorcharge", mContext, bundle);
						}
					} catch (Exception e) {
						L.e("lesson itemClick is error", e);
					}
				} else {
					if(StringUtils.isNotBlank(lesson.msg)) {
						showResponseMsg(lesson.msg);
					}
				}
				// The click is recorded in both branches, including when the step is locked.
				dataPoint4ClickEvent(mContext, view, null, "clickLesson", SAFUtils.printObject(lesson));
			}
		});
		courseFirstTitle.setText(course.title);
		courseSecondTitle.setText(course.subTitle);
		//显示星星
		if (course.pointLevel > 0) {
			pointLevel.setVisibility(View.VISIBLE);
			pointLevel.removeAllViews();
			for (int i = 0; i < course.pointLevel; i++) {
				ImageView img = new ImageView(mContext);
				img.setImageResource(R.mipmap.my_lesson_gold);
				img.setPadding(5, 0, 0, 0);
				pointLevel.addView(img);
			}
		} else {
			pointLevel.setVisibility(View.GONE);
		}
	
		// The icon shows locked or normal, but the listener is attached in both cases.
		if (lesson.hasRight) {
			goExam.setImageResource(R.mipmap.exam_normal);
		} else {
			goExam.setImageResource(R.mipmap.exam_lock);
		}
		
		goExam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whether the check runs depends on the first step having a URL, not on hasRight;
				// with no steps or a blank first URL, lesson.msg goes to the dialog instead.
				if(Lists.isNoBlank(course.steps) && StringUtils.isNotBlank(course.steps.get(0).courseUrl)) {
					CheckExamTask checkExamTask = new CheckExamTask(lesson.level);
					AsyncTaskExecutor.executeAsyncTask(checkExamTask);
				} else {
					showResponseMsg(lesson.msg);
				}
				dataPoint4ClickEvent(mContext, v, null, "gotoExam", SAFUtils.printObject(lesson));
			}
		});
		return view;
	}
	
	/**
	 * 去考试界面
	 * @param level
	 */
	private void goExam(int level) {
		// The level is passed to ExamFragment through its arguments bundle.
		Bundle datas = new Bundle();
		datas.putInt("level", level);
		addNewFragment(ExamFragment.newInstance(datas));
	}
	
	/**
	 * 弹框提示
	 * @param response
	 */
	private void showResponse(HttpResponse response) {
		// Code "62" toasts the message and opens the person info screen, flagged as coming from
		// lessons and not from registration; every other code shows the message in the dialog.
		if(ExamEnum.ONLINETRAINING_TRAINED.code.equals(response.code)) {
			toast(response.msg);
			Bundle datas = new Bundle();
			datas.putBoolean("isFromLesson", true);
			datas.putBoolean("isFromRegist", false);
			router.open("lp/person_info", mContext, datas);
		}else{
			showResponseMsg(response.msg);
		}
	}
	
	private void showResponseMsg(String msg) {
		// The style is applied only when the dialog is first built; later calls just swap the
		// message.
		if(examDialog == null) {
			examDialog = new ExamDialog(mContext, R.style.TakeTaskMatchCodeDialog, msg);
		} else {
			examDialog.setMsg(msg);
		}
		examDialog.show();
	}
	
	/**
	 * 考试网络请求任务
	 *
	 */
	class CheckExamTask extends BaseAsyncTask<String, String[], Integer> {

		/**
		 * Sent to the server as "level" and passed on to goExam when the check passes.
		 */
		private int level;
		
		public CheckExamTask(int level) {
			super(loading());
			this.level = level;
		}
		
		/**
		 * Each click builds a new task, so this starts null for every request.
		 */
		private HttpResponse checkExamResponse;
		private boolean isShowing;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowing) {
				showLoading();
			}
		}

		@Override
		protected Integer onExecute(String... arg0) {
			try {
				JSONObject postBody = new JSONObject();
				// The body carries the courier number and level; the same object also feeds the
				// URL builder.
				postBody.put("deliveryManNo", User.currentUser().deliveryManNo);
				postBody.put("level", level);
				String urlString = AppUtils.getUrlBuilder(
						new UrlBuilder(APIConstant.MY_LESSON_CHECK_EXAM_URL), postBody,
						"1.0").buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {
					
					@Override
					public void onSuccess(String content,
							Map<String, List<String>> header) {
						try {
							checkExamResponse = RestUtil.parseAs(HttpResponse.class,
									content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(RestException exception) {
						
					}
				});
				
				// The field is read as soon as post returns, so a failed request, a parse error or
				// an unset reply all end here and return -2.
				if (checkExamResponse == null){
                    throw new IOException();
                }

			}catch (IOException e) {
				e.printStackTrace();
				return -2;

			}catch (Exception ex) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A passing check opens the exam; a reply that does not pass goes to showResponse; no
			// reply at all gives a generic failure toast.
			if (isOk(result, checkExamResponse)){
				goExam(level);
			}else if(checkExamResponse != null){
				showResponse(checkExamResponse);
			}else{
				toast("失败");
			}
		}

	}
	
	/**
	 * 我的学习网络请求任务
	 *
	 */
	class MyLessonTask extends BaseAsyncTask<String, String[], Integer> {

		public MyLessonTask() {
			super(loading());
		}
		
		private boolean isShowing;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowing) {
				showLoading();
			}
		}

		@Override
		protected Integer onExecute(String... arg0) {
			// Clearing the previous reply keeps a refresh from rendering stale lessons when the
			// new request fails.
			myLessonResponse = null;
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManNo", User.currentUser().deliveryManNo);
				// The screen type is sent so the server can choose image sizes for this device.
				postBody.put("imageType", Constant.getScreenType());
				String urlString = AppUtils.getUrlBuilder(
						new UrlBuilder(APIConstant.MY_LESSON_URL), postBody,
						"1.0").buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {
					
					@Override
					public void onSuccess(String content,
							Map<String, List<String>> header) {
						try {
							myLessonResponse = RestUtil.parseAs(MyLessonResponse.class,
									content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(RestException exception) {
						
					}
				});
				
				// As in CheckExamTask, a missing reply becomes -2.
				if (myLessonResponse == null){
                    throw new IOException();
                }

			}catch (IOException e) {
				e.printStackTrace();
				return -2;

			}catch (Exception ex) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A reply whose result list is null counts as a failure even when isOk accepts it.
			if (isOk(result,myLessonResponse) && myLessonResponse.result != null) {
				showMyLesson(myLessonResponse.result);
			}else{
				toast("加载我的活动失败");
			}
		}

	}

	/**
	 * 左侧按钮已经按下事件
	 *
	 *
	 */
	public static class LessonBackEvent {
	}
	
	@Subscribe
	public void onRefreshLessonEvent(RefreshLessonEvent event) {
		// A fresh task replaces the stored one on every refresh.
		myLessonTask = new MyLessonTask();
		AsyncTaskExecutor.executeAsyncTask(myLessonTask);
	}
	
	@Subscribe
	public void onLessonBackEvent(LessonBackEvent event) {
		// Unlike clickLeft, this posts DisplayMenuEvent without a menu type.
		eventBus.post(new DisplayMenuEvent());
	}
}
