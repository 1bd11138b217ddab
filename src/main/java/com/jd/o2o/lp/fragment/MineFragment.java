/*
 * Shows the delivery man's profile (avatar, name, working status toggle, star rating, unread red
 * dot) and dispatches the profile menu actions. On creation it fills the views from
 * User.currentUser() and starts the unread-message and star/score tasks. The toggle runs
 * DoActionTask, which sends the opposite status to the server and, on success, flips the local
 * status and posts UpdateStatusEvent. My Account runs GetWhiteListTask, whose answer picks between
 * the new and old account pages. Event subscriptions update the rating, rerun the unread count
 * after MessageStatusUpdateEvent, and show or hide the red dot. Clicks are recorded through the
 * overridden dataPoint4ClickEvent.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import cn.zenrorio.saf.route.Router;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.datapoint.ClickViewPoint;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.DeliveryManWhiteListResponse;
import com.jd.o2o.lp.domain.UpdateStatusResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.MessageStatusUpdateEvent;
import com.jd.o2o.lp.domain.event.ShowRedPointEvent;
import com.jd.o2o.lp.domain.event.StarBarStatusEvent;
import com.jd.o2o.lp.domain.event.TopLeftMenuEvent;
import com.jd.o2o.lp.domain.event.TopRightMenuEvent;
import com.jd.o2o.lp.domain.event.menu.MenuToggleEvent;
import com.jd.o2o.lp.domain.event.user.UpdateStatusEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.task.GetStarAndScoreTask;
import com.jd.o2o.lp.task.UnReadMessageTask;
import com.jd.o2o.lp.ui.CircularImage;
import com.jd.o2o.lp.ui.RatingView;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class MineFragment extends BaseFragment {
	@InjectView
	private CircularImage mIconUser;
	@InjectView
	private TextView mUserName;
	@InjectView
	private TextView mWorkingTxt;
	@InjectView
	private ToggleButton mToggleWork;
	@InjectView
	private ImageView reddotIcon;

	/**
	 * Holds the most recently started status-change task.
	 */
	private DoActionTask doActionTask;
	/**
	 * Shared between GetWhiteListTask's background step and its onPostExecute. It is cleared at
	 * the start of each run.
	 */
	private DeliveryManWhiteListResponse whiteListResponse;
	@InjectView
	private RatingView ratingView;
	private MenuManager menuManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mine, container, false);

		Injector.injectInto(this, v);

		menuManager = MenuManager.getInstantce();

		initView();
		initLevel();
		// Counts unread messages once on creation. onMessageStatusUpdateEvent reruns the same task
		// later.
		AsyncTaskExecutor.executeAsyncTask(new UnReadMessageTask(getActivity(), eventBus));
		return v;
	}

	private void initView() {
		mIconUser.setVisibility(View.VISIBLE);
		// Falls back to the default user icon while the picture loads or when it is missing.
		app.imageLoader.displayImage(User.currentUser().picUrl, mIconUser, R.mipmap.icon_user_default);
		mUserName.setText(User.currentUser().deliveryManName);
		updateStatus();
		mToggleWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dataPoint4ClickEvent(mContext, null, null, "Switch");

				// A tap does not change the status locally. The toggle is set back to the stored
				// status in updateStatus once the server call finishes.
				doActionTask = new DoActionTask(showLoading());
				AsyncTaskExecutor.executeAsyncTask(doActionTask);
			}
		});
	}

	private void initLevel() {
		GetStarAndScoreTask getStarAndScoreTask = new GetStarAndScoreTask(getActivity(), eventBus);
		AsyncTaskExecutor.executeAsyncTask(getStarAndScoreTask);
	}

	private void updateStatus() {
		// Maps the stored status onto both the toggle and the label, so calling it after a failed
		// change restores the view to the unchanged status.
		if (User.currentUser().isWorkingStatus()) {
			// 上班
			mToggleWork.setChecked(true);
			mWorkingTxt.setText(R.string.in_the_work);
		} else {
			// 休息
			mToggleWork.setChecked(false);
			mWorkingTxt.setText(R.string.in_the_rest);
		}
	}

	@OnClick(id = R.id.imgWorkIcon)
	void clickIcon() {

		router.open("lp/work_card");
	}

	@OnClick(id = R.id.layMyAccount)
	void clickmMyCount() {

		// The choice of account page waits for the whitelist check, so nothing opens until that
		// task's onPostExecute runs.
		GetWhiteListTask whiteTask = new GetWhiteListTask(showLoading());
		AsyncTaskExecutor.executeAsyncTask(whiteTask);
	}

	@OnClick(id = R.id.layMyIncome)
	void clickMyIncome() {
		Router.getInstance().open("lp/my_calendar");
		dataPoint4ClickEvent(mContext, null, null, "MyIncome");
	}

	@OnClick(id = R.id.layMyStudy)
	void clickMyStudy() {
		// Each menu entry posts MenuToggleEvent with the same argument before showing its own menu
		// type.
		eventBus.post(new MenuToggleEvent(2));
		menuManager.show(MenuManager.MenuType.MY_STUDY);
		dataPoint4ClickEvent(mContext, null, null, "Learning");
	}

	@OnClick(id = R.id.layMyInvite)
	void clickMyInvite() {
		eventBus.post(new MenuToggleEvent(2));
		menuManager.show(MenuManager.MenuType.INVITE);
		dataPoint4ClickEvent(mContext, null, null, "InviteFriend");

	}

	@OnClick(id = R.id.layMyGame)
	void clickMyGame() {
		router.open("lp/my_game");
		dataPoint4ClickEvent(mContext, null, null, "MyEvents");

	}

	@OnClick(id = R.id.layMySetting)
	void clickMySetting() {
		eventBus.post(new MenuToggleEvent(2));
		menuManager.show(MenuManager.MenuType.SETTING);
		dataPoint4ClickEvent(mContext, null, null, "Setting");

	}

	@OnClick(id = R.id.main_topbar_h_left_item)
	void clickleftIcon() {
		eventBus.post(new TopLeftMenuEvent());
	}

	@OnClick(id = R.id.main_topbar_h_right_item)
	void clickrightIcon() {
		eventBus.post(new TopRightMenuEvent());
	}

	class DoActionTask extends BaseAsyncTask<String, String[], Integer> {

		private UpdateStatusResponse updateStatusResponse;

		public DoActionTask(View showLoading) {
			super(showLoading);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject parameter = new JSONObject();
				parameter.put("deliveryManId", User.currentUser().id);

				// The request asks for the opposite of the current status: a working user sends 2
				// and a resting user sends 1.
				if (User.currentUser().isWorkingStatus()) {
					parameter.put("deliveryManStatus", 2);
				} else {
					parameter.put("deliveryManStatus", 1);
				}
				UrlBuilder builder = new UrlBuilder(APIConstant.UPDATE_STATUS_URL);
				String request1 = AppUtils.getUrlBuilder(builder, parameter, "1.0").buildUrl();
				// This records a second "Switch" point with the request JSON attached, separate
				// from the one logged in the click listener.
				dataPoint4ClickEvent(MineFragment.this, null, null, "Switch", parameter.toString());
				RestClient.post(request1, parameter, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							updateStatusResponse = RestUtil.parseAs(UpdateStatusResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}
				});
				// Succeeds only if the handler has already parsed a response when RestClient.post
				// returns. Otherwise the task fails with -2.
				if (updateStatusResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isOk(result, updateStatusResponse)) {
				// Applies the same flip that was sent to the server: 2 when the user was working,
				// 1 when resting.
				if (User.currentUser().isWorkingStatus()) {
					// 修改成休息
					User.currentUser().setStatus(2);
				} else {
					// 修改为工作
					User.currentUser().setStatus(1);
				}
				eventBus.post(new UpdateStatusEvent());
			}
			// Runs on success and failure alike. Since the ToggleButton flips its checked state
			// when clicked, this puts it back in line with the stored status after a failed call.
			updateStatus();
			// Any server message is shown, including on failure, as long as a response was parsed.
			if (updateStatusResponse != null && StringUtils.isNotBlank(updateStatusResponse.msg)) {
				toast(updateStatusResponse.msg);
			}
		}
	}

	@Override
	protected void dataPoint4ClickEvent(Object activityOrFragment, View clickView, Method method, String eventId, Object... params) {
		// Every click point built from the given target, view, method, event id and extra params
		// goes to DataPointManager and is also logged at debug level.
		ClickViewPoint point = ClickViewPoint.newInstance(activityOrFragment, clickView, method, eventId, params);
		DataPointManager.clickView(point);

		L.d("dataPoint4ClickEvent.point[" + SAFUtils.printObject(point) + "]");
	}

	class GetWhiteListTask extends BaseAsyncTask<String, String[], Integer> {

		public GetWhiteListTask(View showLoading) {
			super(showLoading);
		}

		@Override
		protected Integer onExecute(String... params) {
			// Cleared first so that a response from an earlier tap cannot decide the page when
			// this request fails.
			whiteListResponse = null;
			try {
				JSONObject parameter = new JSONObject();
				parameter.put("deliveryManId", User.currentUser().id);

				LPHttpClient.request(APIConstant.CHECK_MAN_IN_WHITELIST, parameter, eventBus, false, "1.0", new LPHttpClient.ResponseHandle() {

					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							whiteListResponse = RestUtil.parseAs(DeliveryManWhiteListResponse.class, content);
							// The response headers are handed to LPHttpClient.getResponseCookie
							// before the null check.
							LPHttpClient.getResponseCookie(header);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}
				});
				if (whiteListResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a successful check with result true opens the new account page. A false result
			// or any failure opens the old page, and each path records the same "MyAcc" point.
			if (isOk(result, whiteListResponse)) {
				if (whiteListResponse.result) {
					router.open("lp/my_account");
					dataPoint4ClickEvent(MineFragment.this.mContext, null, null, "MyAcc");
				} else {
					router.open("lp/my_account_old");
					dataPoint4ClickEvent(MineFragment.this.mContext, null, null, "MyAcc");
				}
			} else {
				router.open("lp/my_account_old");
				dataPoint4ClickEvent(MineFragment.this.mContext, null, null, "MyAcc");
			}
		}
	}

	@Subscribe
	public void onStarBarStatusEvent(StarBarStatusEvent event) {
		// The rating bar shows whatever level the event carries.
		ratingView.setRating(event.getLevel());
	}

	@OnClick(id = R.id.main_topbar_h_left_item)
	public void leftMenu() {
		eventBus.post(new TopLeftMenuEvent());
	}

	@OnClick(id = R.id.main_topbar_h_right_item)
	public void rightIcon() {
		eventBus.post(new TopRightMenuEvent());
	}

	@Subscribe
	public void onMessageStatusUpdateEvent(MessageStatusUpdateEvent event) {
		AsyncTaskExecutor.executeAsyncTask(new UnReadMessageTask(getActivity(), eventBus));
	}

	@Subscribe
	public void onShowRedPointEvent(ShowRedPointEvent event) {
		// The red dot is updated through runOnUiThread, so the view is changed on the UI thread
		// whichever thread delivered the event. Its visibility follows the current user's
		// hasUnreadMsg flag.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (User.currentUser().hasUnreadMsg) {
					reddotIcon.setVisibility(View.VISIBLE);
				} else {
					reddotIcon.setVisibility(View.GONE);
				}
			}
		});
	}
}
