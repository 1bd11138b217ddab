/*
 * Runs an exam for the level passed in the arguments. GetExamTask fetches the questions, showExam
 * builds one row per question, and the rows write answers back into the Question objects. Submit
 * first checks that every mandatory question has an answer. SubmitResultTask then posts all
 * answers, and showExamResult swaps the exam view for a pass or fail screen. Retry returns to the
 * same filled-in exam; the other result buttons pop the fragment or open personal info.
 * examsResponse is shared by both tasks and the view builders.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.AnswerAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.ExamResultResponse;
import com.jd.o2o.lp.domain.ExamsResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.RefreshLessonEvent;
import com.jd.o2o.lp.ui.MyInnerListView;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 考试
 *
 */
public class ExamFragment extends BaseFragment {

	@InjectView
	TextView title;
	@InjectView
	ScrollView resultRoot;
	@InjectView
	// 上半部分考试
	ScrollView examRoot;
	@InjectView
	// 试题
	TextView questionsSubtitle;
	@InjectView
	LinearLayout questionsView;
	@InjectView
	// 考试完成
	LinearLayout examDoneRoot;
	@InjectView
	// 结果
	ImageView resultIcon;
	@InjectView
	TextView resultPoint;
	@InjectView
	ImageView resultTitle;
	@InjectView
	TextView resultCorrect;
	@InjectView
	TextView resultError;
	@InjectView
	// 重学
	ImageView resultRestudy;
	@InjectView
	// 重考
	ImageView resultRetry;
	@InjectView
	// 考核通过
	ImageView resultBack;
	@InjectView
	// 去完善资料
	ImageView resultInfo;

	/**
	 * Created lazily from mContext by the question-view builders and reused for every row.
	 */
	private LayoutInflater mInflater;
	private GetExamTask getExamTask;
	/**
	 * Loaded by GetExamTask; its Question objects also carry the user's answers, which canSubmit
	 * and SubmitResultTask read.
	 */
	private ExamsResponse examsResponse;
	/**
	 * Exam level from the arguments; 0 means it is missing and stops loading. A pass at level 1
	 * leads to the personal-info button.
	 */
	private int level;
	/**
	 * Running question number shown as NO.n; it grows with every row built and is not reset in
	 * this class.
	 */
	private int qNo = 1;

	
	public static ExamFragment newInstance(Bundle datas) {
		ExamFragment fragment = new ExamFragment();
		fragment.setArguments(datas);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_exam, container, false);
		Injector.injectInto(this, v);
		
		initView();
		return v;
	}

	@OnClick(id = R.id.head_back)
	void clickLeft() {
		popSelf();
	}

	@OnClick(id = R.id.exam_done_back)
	void clickExamDoneBack() {
		popSelf();
	}

	/**
	 * Validation runs first, so no request is sent while a mandatory answer is blank.
	 */
	@OnClick(id = R.id.exam_done_submit)
	void clickExamDoneSubmit() {
		if (canSubmit()) {
			SubmitResultTask submitResultTask = new SubmitResultTask();
			AsyncTaskExecutor.executeAsyncTask(submitResultTask);
		}
	}

	private void initView() {
		Bundle datas = getArguments();
		if (datas != null) {
			// A missing key defaults to 0, which the next check treats as a load failure.
			level = datas.getInt("level", 0);
		}
		if (level != 0) {
			getExamTask = new GetExamTask();
			AsyncTaskExecutor.executeAsyncTask(getExamTask);
		} else {
			toast("加载失败");
		}
	}

	private boolean canSubmit() {
		boolean result = true;
		// Stops at the first blank mandatory answer; e.g. if questions 1 and 3 are blank, only
		// NO.1 is toasted and false is returned.
		for (int i = 0; i < examsResponse.result.questions.size(); i++) {
			ExamsResponse.Question question = examsResponse.result.questions
					.get(i);
			if (question.mustAnswer && StringUtils.isBlank(question.getResult())) {
				result = false;
				toast("NO." + (i + 1) + "  还没有回答");
				break;
			}
		}
		return result;
	}

	/**
	 * 显示试题
	 */
	private void showExam() {
		title.setText(examsResponse.result.title);
		questionsSubtitle.setText(examsResponse.result.subtitle);
		for (ExamsResponse.Question question : examsResponse.result.questions) {
			questionsView.addView(getQuestionView(question));
		}
		// The done area is revealed only after a successful load.
		examDoneRoot.setVisibility(View.VISIBLE);
	}

	private View getQuestionView(ExamsResponse.Question question) {
		// Type 3 is free text; every other type value gets the choice layout.
		if (question.type == 3)
			return getQAQuestionView(question);
		else
			return getChoiceQuestionView(question);
	}

	/**
	 * 问答题
	 */
	private View getQAQuestionView(final ExamsResponse.Question question) {
		if (mInflater == null)
			mInflater = LayoutInflater.from(mContext);
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.cell_exam_qa, null);
		final TextView questionNo = (TextView) view
				.findViewById(R.id.questionNo);
		TextView questionTitle = (TextView) view
				.findViewById(R.id.questionTitle);
		EditText questionTxt = (EditText) view.findViewById(R.id.questionTxt);

		// qNo++ gives this row the current number and advances it for the next row.
		questionNo.setText("NO." + qNo++);
		questionTitle.setText(question.title);
		questionTxt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the text in question.result, where canSubmit and SubmitResultTask read it
				// through getResult.
				question.result = temp.toString();
			}
		});
		return view;
	}

	/**
	 * 选择题
	 */
	private View getChoiceQuestionView(ExamsResponse.Question question) {
		if (mInflater == null)
			mInflater = LayoutInflater.from(mContext);
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.cell_exam_choice, null);
		ImageView questionType = (ImageView) view
				.findViewById(R.id.questionType);
		final TextView questionNo = (TextView) view
				.findViewById(R.id.questionNo);
		TextView questionTitle = (TextView) view
				.findViewById(R.id.questionTitle);
		MyInnerListView questionListView = (MyInnerListView) view
				.findViewById(R.id.questionListView);

		// Only types 1 and 2 set an icon; other types keep the layout's default image.
		switch (question.type) {
		case 1: // 单选题
			questionType.setImageResource(R.mipmap.question_type_single);
			break;
		case 2: // 多选题
			questionType.setImageResource(R.mipmap.question_type_multy);
			break;
		}
		questionNo.setText("NO." + qNo++);
		questionTitle.setText(question.title);
		final AnswerAdapter answerAdapter = new AnswerAdapter(mContext,
				question.items, question.type);
		questionListView.setAdapter(answerAdapter);
		questionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter records the selection; this listener only passes on the
						// position.
						answerAdapter.setSelect(position);
					}
				});
		return view;
	}

	private void showExamResult(ExamResultResponse.ExamResult result) {
		examRoot.setVisibility(View.GONE);
		resultRoot.setVisibility(View.VISIBLE);
		// passFlag 1 means a pass, and any other value is shown as a failure. A pass also posts
		// RefreshLessonEvent for subscribers.
		if (result.passFlag == 1) { // 通过
                                    eventBus.post(new RefreshLessonEvent());
			resultIcon.setImageResource(R.mipmap.exam_success_icon);
			resultTitle.setImageResource(R.mipmap.exam_success_title);
			resultRestudy.setVisibility(View.GONE);
			resultRetry.setVisibility(View.GONE);
			// Level 1 shows the server message and offers the personal-info button instead of
			// back.
			if (level == 1) {
				toast(result.msg);
				resultInfo.setVisibility(View.VISIBLE);
				resultBack.setVisibility(View.GONE);
			} else {
				resultInfo.setVisibility(View.GONE);
				resultBack.setVisibility(View.VISIBLE);
			}
		} else { // 挂
			resultIcon.setImageResource(R.mipmap.exam_fail_icon);
			resultTitle.setImageResource(R.mipmap.exam_fail_title);
			resultRestudy.setVisibility(View.VISIBLE);
			resultRetry.setVisibility(View.VISIBLE);
			resultInfo.setVisibility(View.GONE);
			resultBack.setVisibility(View.GONE);
		}
		// Values get unit suffixes; e.g. totalScore 80 is shown as 80分.
		resultPoint.setText(result.totalScore + "分");
		resultCorrect.setText(result.correctNum + "题");
		resultError.setText(result.errorNum + "题");
	}

	@OnClick(id = R.id.result_restudy)
	void clickResultRestudy() {
		popSelf();
	}

	@OnClick(id = R.id.result_retry)
	void clickResultRetry() {
		// Answers stay in the existing question views and Question objects, so a retry resubmits
		// anything left unchanged.
		examRoot.setVisibility(View.VISIBLE);
		resultRoot.setVisibility(View.GONE);
		examRoot.fullScroll(ScrollView.FOCUS_UP);
	}

	@OnClick(id = R.id.result_back)
	void clickResultBack() {
		popSelf();
	}

	@OnClick(id = R.id.result_info)
	void clickResultInfo() {
		Bundle datas = new Bundle();
		datas.putBoolean("isFromExam", true);
		addNewFragment(PersonalInfoFragment.newInstance(datas));
	}

	/**
	 * 获取考试
	 */
	class GetExamTask extends BaseAsyncTask<String, String[], Integer> {

		private boolean isShowing;

		public GetExamTask() {
			super(loading());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowing) {
				showLoading();
			}
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManNo", User.currentUser().deliveryManNo);
				// level selects which exam the server returns.
				postBody.put("level", level);

				UrlBuilder builder = new UrlBuilder(
						APIConstant.MY_LESSON_GET_EXAM_URL);
				String url = AppUtils.getUrlBuilder(builder, postBody, "1.0").buildUrl();
				RestClient.post(url, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content,
							Map<String, List<String>> headers) {
						try {
							examsResponse = RestUtil.parseAs(ExamsResponse.class,
									content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException re) {}
				});
				// A parse failure or onFail leaves examsResponse null, which gives -2.
				if (examsResponse == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception ex) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Questions are shown only when the response has a result body; anything else toasts a
			// load failure.
			if ((isOk(result, examsResponse) && examsResponse.result != null)) {
				showExam();
			} else {
				toast("加载失败");
			}
		}
	}

	/**
	 * 提交考试结果
	 */
	class SubmitResultTask extends BaseAsyncTask<String, String[], Integer> {

		private boolean isShowing;
		private ExamResultResponse examResultResponse;

		public SubmitResultTask() {
			super(loading());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowing) {
				showLoading();
			}
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManNo", User.currentUser().deliveryManNo);
				// Needs examsResponse from GetExamTask; the exam id ties the answers to the loaded
				// exam.
				postBody.put("id", examsResponse.result.id);
				List<JSONObject> results = new ArrayList<JSONObject>();
				// One entry per question in load order, including optional questions with blank
				// answers.
				for (ExamsResponse.Question question : examsResponse.result.questions) {
					JSONObject result = new JSONObject();
					result.put("questionId", question.uid);
					result.put("answer", question.getResult());
					results.add(result);
				}
				postBody.put("answers", results);

				UrlBuilder builder = new UrlBuilder(APIConstant.MY_LESSON_SUBMIT_RESULT_URL);
				String url = AppUtils.getUrlBuilder(builder, postBody, "1.0").buildUrl();
				RestClient.post(url, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content,
							Map<String, List<String>> headers) {
						try {
							examResultResponse = RestUtil.parseAs(
									ExamResultResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException re) {}
				});
				// A still-null response means the answers were not accepted, and the task returns
				// -2.
				if (examResultResponse == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception ex) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On failure the exam view stays as it is, so the user can submit again.
			if ((isOk(result, examResultResponse) && examResultResponse.result != null)) {
				showExamResult(examResultResponse.result);
			} else {
				toast("提交失败，请重试");
			}
		}
	}

	/**
	 * Closes this fragment, then posts LessonBackEvent for MyLessonFragment.
	 */
	@Subscribe
	public void onExamBackEvent(ExamBackEvent event) {
		popSelf();
                    eventBus.post(new MyLessonFragment.LessonBackEvent());
	}

	/**
	 * Empty marker event; an ExamFragment that receives it closes itself.
	 */
	public static class ExamBackEvent {

	}

}
