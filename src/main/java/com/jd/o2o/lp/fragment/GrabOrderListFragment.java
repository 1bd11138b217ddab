/*
 * Shows the courier's list of grabbable task orders and lets them grab one. Most loads go through
 * eventBus: pull-to-refresh, load-more, an empty-view tap and a background Timer all post events
 * that end in a GetTaskOrderListTask, while spinner choices and bubble taps start the task
 * directly. The task posts a JSON body built from the fragment's pageNum and sort values, and its
 * onPostExecute rebuilds or extends the GrabOrderAdapter. The shared fields pageNum, type,
 * sortField, sortOrder and the static freshEnable flag carry state from a trigger to its result,
 * and a foreground load stops the timer and restarts it afterwards. Grabbing runs through
 * GrabOrderTask, whose outcome reloads the list and, for some result codes, opens a dialog or the
 * recharge flow.
 */
package com.jd.o2o.lp.fragment;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.GrabOrderAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.OrderDetailResponse;
import com.jd.o2o.lp.domain.TaskOrderListResponse;
import com.jd.o2o.lp.domain.TaskOrderResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.BackendFreshEvent;
import com.jd.o2o.lp.domain.event.ChargeAccountEvent;
import com.jd.o2o.lp.domain.event.CheckWorkingStatusEvent;
import com.jd.o2o.lp.domain.event.FloatButtonEvent;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.GetTaskOrderListEvent;
import com.jd.o2o.lp.domain.event.GrabOrderEvent;
import com.jd.o2o.lp.domain.event.InsuranceEvent;
import com.jd.o2o.lp.domain.event.MessageStatusUpdateEvent;
import com.jd.o2o.lp.domain.event.OrderActionDoneEvent;
import com.jd.o2o.lp.domain.event.RefreshAlreadyEvent;
import com.jd.o2o.lp.domain.event.ShowRedPointEvent;
import com.jd.o2o.lp.domain.event.TopLeftMenuEvent;
import com.jd.o2o.lp.domain.event.TopRightMenuEvent;
import com.jd.o2o.lp.domain.event.UpdateBindEvent;
import com.jd.o2o.lp.domain.event.user.UpdateStatusEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.task.AccountChargeTask;
import com.jd.o2o.lp.task.GetCardInfoTask;
import com.jd.o2o.lp.task.UnReadMessageTask;
import com.jd.o2o.lp.ui.FloatListView;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.jd.o2o.lp.ui.dialog.CommonDialog;
import com.jd.o2o.lp.utils.ToastUtils;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.txusballesteros.bubbles.OnInitializedCallback;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GrabOrderListFragment extends BaseFragment {

	@InjectView
	FloatListView listview;

	@InjectView
	RefreshLayout swipeContainer;

	@InjectView
	LinearLayout llNeedBind;

	/**
	 * Empty-state view. Tapping it calls blankRefresh, and both checkWorkingStatus and a failed
	 * load make it visible.
	 */
	@InjectView
	LinearLayout llNodata;

	@InjectView
	Spinner spOrderList;

	/**
	 * Shown or hidden by onShowRedPointEvent according to User.currentUser().hasUnreadMsg.
	 */
	@InjectView
	ImageView reddotIcon;

	private AccountChargeTask chargeTask;
	private GetTaskOrderListTask getTaskOrderListTask;
	/**
	 * Holds the last parsed list response. It is reset to null at the start of each request and
	 * written by that request's success callback.
	 */
	private TaskOrderListResponse taskOrderListResponse;
	private GrabOrderTask grabOrderTask;
	private GrabOrderAdapter adapter;

	// 存储加载的页数
	private int pageNum = 1;

	/**
	 * Records where the current load came from, and onPostExecute reads it: 0 for a load with a
	 * loading view, 1 for a refresh, 2 for load-more, 3 for a timer or bind-update reload.
	 */
	private int type = 0;

	/**
	 * Hold the current sort column and order. changeSelect writes them, and each
	 * GetTaskOrderListTask copies them when it is constructed.
	 */
	private int sortField = 0;
	private int sortOrder = 1;
	/**
	 * 3 * 60 * 1000 gives 180000 ms. startTime waits this long before the first tick and then
	 * repeats every 9 times this value, which is 1620000 ms.
	 */
	public static final long ONE_MINUTE = 3 * 60 * 1000;
	private Timer getDatatimer;
	private TimerTask dateTask;
	private BDLocation location;

	private CommonDialog dialog;

	private FrameLayout guideFrameLayout;
	private int guideResourceId = 0;

	private BubblesManager bubblesManager;
	/**
	 * Static, so every instance shares it. A bubble or blank tap clears it, later taps are
	 * ignored, and onPostExecute of a list task sets it back to true.
	 */
	private static boolean freshEnable = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be injected before initViews and initData use the annotated fields.
		View v = inflater
				.inflate(R.layout.fragment_grab_order_list, container, false);
		Injector.injectInto(this, v);
		initViews();
		initData();
		return v;
	}

	@TargetApi(16)
	void initViews() {
		// The spinner entries come from the planets_array resource. The selected position becomes
		// the sort field handed to changeSelect.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.planets_array,
						R.layout.sp_grab_simple_item);
		adapter.setDropDownViewResource(R.layout.sp_grab_simple_dropdown_item);

		try {
			// setDropDownVerticalOffset needs API 16, which matches the TargetApi annotation. On
			// older devices the offset is skipped, and any exception is only logged so view setup
			// continues.
			if (SAFUtils.isJellyBeanOrHigher()) {
				spOrderList.setDropDownVerticalOffset(SAFUtils.dip2px(
						getActivity(), 15));
			}
		} catch (Exception e) {
			L.e("setDropDownVerticalOffset not have ", e);
		}

		spOrderList.setDropDownWidth(Constant.width);
		spOrderList
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Every selection reloads from page 1 with sortOrder 1. The sort field is
						// also stored in the sortField field, so timer and pull refreshes use it.
						changeSelect(position, true);
						pointClickData(null, view);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spOrderList.setAdapter(adapter);
		// Load-more starts disabled. onPostExecute turns it on when the returned page reports
		// hasNext.
		swipeContainer.setMoreData(false);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Runs after a 300 ms delay. Setting pageNum back to 1 and posting the refresh
				// flag make onGetTaskOrderListEvent set type 1, so onPostExecute replaces the
				// adapter and hides the footer.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeContainer.hideFooterView();
						swipeContainer.setLoading(false);
						pageNum = 1;
						GetTaskOrderListEvent event = new GetTaskOrderListEvent.EventBuilder()
								.isShowDialog(false).isRefresh(true).build();
						eventBus.post(event);
					}
				}, 300);

			}
		});

		swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoadMore() {
				swipeContainer.postDelayed(new Runnable() {

					@Override
					public void run() {
						// pageNum is raised before the request. After page 1, for example, the
						// task asks for page 2, and onPostExecute appends those rows to the
						// existing adapter instead of replacing it.
						pageNum++;
						GetTaskOrderListEvent event = new GetTaskOrderListEvent.EventBuilder()
								.isShowDialog(false).isLoadMore(true).build();
						eventBus.post(event);
					}
				}, 1500);
			}
		});

		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_purple,
				android.R.color.holo_orange_light);
	}

	void initializeBubblesManager() {
		// Each call builds a new manager. The bubble is added only from the initialization
		// callback, after the library reports it is ready.
		bubblesManager = new BubblesManager.Builder(getActivity())
				.setInitializationCallback(new OnInitializedCallback() {
					@Override
					public void onInitialized() {
						addNewBubble();
					}
				}).build();
		bubblesManager.initialize();
	}

	void addNewBubble() {
		BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.bubble_view, null);
		bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {

			@Override
			public void onBubbleClick(BubbleLayout bubble) {
				// A bubble tap reloads page 1 with a loading view, but only for a bound, working
				// user and only while freshEnable is true.
				if (User.currentUser().isBind) {
					if (User.currentUser().isWorkingStatus()) {
						if (freshEnable) {
							// The flag is cleared before the task starts, so repeat taps do
							// nothing until onPostExecute sets it true again.
							setFreshEnable(false);
							pageNum = 1;
							getTaskOrderListTask = new GetTaskOrderListTask(
									showLoading(), sortField, sortOrder);
							AsyncTaskExecutor.executeAsyncTask(
									getTaskOrderListTask, new String[] {});
						}
					} else {
						ToastUtils.showShort(getActivity(), "未上班，无法抢单");
					}
				}
			}
		});
		// Places the bubble at the screen width and half the screen height, both taken from
		// Constant.
		bubblesManager.addBubble(bubbleView, Constant.width, Constant.height /2);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	void initData() {
		// Bound users see the list. A load and the timer start only if the user is also working,
		// while unread messages are fetched for any bound user.
		if (User.currentUser().isBind) {
			llNeedBind.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if (User.currentUser().isWorkingStatus()) {
				// Sorting restarts at field 0 with order 1 each time the view is created.
				sortField = 0;
				sortOrder = 1;
				eventBus.post(new GetTaskOrderListEvent());
				startTime();
			} else {
				ToastUtils.showShort(getActivity(), "未上班，无法抢单");
			}

			AsyncTaskExecutor.executeAsyncTask(new UnReadMessageTask(
					getActivity(), eventBus), new String[] {});
		} else {
			listview.setVisibility(View.GONE);
			llNeedBind.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets to page 1 and clears the list adapter so old rows disappear before the new sort
	 * loads. tapped chooses sortOrder 1, otherwise -1. For example, changeSelect(2, true) leaves
	 * sortField 2, sortOrder 1, pageNum 1 and starts a task with a loading view.
	 */
	void changeSelect(int mSortFiled, boolean tapped) {
		pageNum = 1;
		sortField = mSortFiled;
		listview.setAdapter(null);
		if (tapped) {
			sortOrder = 1;
		} else {
			sortOrder = -1;
		}
		if (User.currentUser().isWorkingStatus()) {
			getTaskOrderListTask = new GetTaskOrderListTask(showLoading(),
					mSortFiled, sortOrder);
			AsyncTaskExecutor
					.executeAsyncTask(getTaskOrderListTask, new String[] {});
		} else {
			ToastUtils.showShort(getActivity(), "未上班，无法抢单");
		}
	}

	/**
	 * 开始计时器
	 */
	public void startTime() {
		// Cancelling first stops any earlier timer from still firing when startTime is called
		// again.
		stopTime();
		// Creates a daemon timer. Its task runs on the timer thread and only posts
		// BackendFreshEvent.
		getDatatimer = new Timer(true);
		dateTask = new TimerTask() {
			@Override
			public void run() {
				eventBus.post(new BackendFreshEvent());
			}
		};
		/**
		 * 定时任务
		 */
		getDatatimer.scheduleAtFixedRate(dateTask, ONE_MINUTE, 9 * ONE_MINUTE);
	}

	/**
	 * 关闭定时任务
	 */
	public void stopTime() {
		L.i("+++++++++stopTime+++++++");
		// Cancels both the task and the timer, and purge drops cancelled tasks from the queue.
		// Nulling the fields lets a later stopTime find nothing to cancel.
		if (dateTask != null) {
			dateTask.cancel();
			dateTask = null;
		}
		if (getDatatimer != null) {
			getDatatimer.cancel();
			getDatatimer.purge();
			getDatatimer = null;
		}
	}

	@Subscribe
	public void onBackendFresh(BackendFreshEvent event) {
		// Type 3 marks a background reload, so onPostExecute does not restart the timer on
		// success. The timer is not stopped here and keeps its schedule.
		L.i("+++++++++BackendFreshEvent+++++++");
		// 请求事件
		type = 3;
		try {
			// No loading view is passed, so the periodic refresh stays silent. pageNum is
			// reset, so the request reloads from page 1.
			pageNum = 1;
			getTaskOrderListTask = new GetTaskOrderListTask(sortField, sortOrder);
			AsyncTaskExecutor.executeAsyncTask(getTaskOrderListTask,
					new String[] {});
		} catch (Exception e) {
			L.e("onBackendFresh is error", e);

		}
	}

	@Subscribe
	public void onUpdateBindEvent(UpdateBindEvent updateBindEvent) {
		// Unbound users get the bind prompt. Bound, working users get a restarted timer, a reset
		// footer and loading state, and a silent reload of page 1 with type 3.
		if (!User.currentUser().isBind) {
			listview.setVisibility(View.GONE);
			llNeedBind.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			llNeedBind.setVisibility(View.GONE);
			if (User.currentUser().isWorkingStatus()) {
				startTime();
				swipeContainer.hideFooterView();
				swipeContainer.setLoading(false);
				type = 3;
				pageNum = 1;
				GetTaskOrderListEvent event = new GetTaskOrderListEvent.EventBuilder().isShowDialog(
						false).build();
				eventBus.post(event);
			}
		}
	}

	@Subscribe
	public void onUpdateStatusEvent(UpdateStatusEvent event) {
		// Going on duty reloads the list and restarts the timer. Going off duty hides the list and
		// stops the timer.
		if (User.currentUser().isWorkingStatus()) {
			eventBus.post(new GetTaskOrderListEvent());
			// 开启定时任务
			startTime();
		} else {
			listview.setVisibility(View.GONE);
			// 关闭定时任务
			stopTime();
		}
	}

	@Subscribe
	public void onGetTaskOrderListEvent(GetTaskOrderListEvent event) {
		// Off duty, no request is made: the list is hidden and any pull-refresh spinner is
		// stopped.
		if (!User.currentUser().isWorkingStatus()) {
			listview.setVisibility(View.GONE);
			swipeContainer.setRefreshing(false);
		} else {
			// 关闭定时任务
			stopTime();
			// The timer stays stopped while a foreground load runs, and onPostExecute restarts it
			// on success unless type is 3. With isShowDialog, the load starts again at page 1 with
			// a loading view and type 0. Without it, pageNum is kept, so a load-more fetches the
			// page onLoadMore already moved to.
			if (event.isShowDialog()) {
				pageNum = 1;
				type = 0;
				getTaskOrderListTask = new GetTaskOrderListTask(showLoading(),
						sortField, sortOrder);
				AsyncTaskExecutor.executeAsyncTask(getTaskOrderListTask,
						new String[] {});
			} else {
				// An event with neither refresh nor load-more keeps the previous type. This is how
				// the type 3 set by onUpdateBindEvent carries through.
				if (event.isRefresh()) {
					type = 1;
				} else if (event.isLoadMore()) {
					type = 2;
				}
				getTaskOrderListTask = new GetTaskOrderListTask(sortField,
						sortOrder);
				AsyncTaskExecutor.executeAsyncTask(getTaskOrderListTask,
						new String[] {});
			}
		}
	}

	@Subscribe
	public void onGrabOrderEvent(GrabOrderEvent event) {
		L.e("onGrabOrderEvent");
		// A grab task starts only for an order with a non-blank taskNo. The click data point below
		// is recorded for any non-null order.
		if (event != null && event.order != null
				&& StringUtils.isNotBlank(event.order.taskNo)) {
			grabOrderTask = new GrabOrderTask(showLoading(), event.order);
			AsyncTaskExecutor.executeAsyncTask(grabOrderTask,
					new String[] { event.taskNo });
		}

		if (event.order != null) {
			dataPoint4ClickEvent(GrabOrderListFragment.this, null, null,
					"Pick", event.order);
		}
	}

	@Subscribe
	public void onChargeAccountEvent(ChargeAccountEvent event) {
		// Runs after the recharge button in GrabOrderTask's insufficient-balance dialog is
		// pressed.
		chargeTask = new AccountChargeTask(showLoading(), mContext);
		AsyncTaskExecutor.executeAsyncTask(chargeTask, new String[] {});
	}

	@Override
	public void onResume() {
		super.onResume();

		// The floating bubble appears only while the grab-order menu is current and the user needs
		// no insurance.
		if (MenuManager.getInstantce().getCurType() == MenuManager.MenuType.GRAB_ORDER && !User.currentUser().isNeedInsurance()) {
			initializeBubblesManager();
		}
		// firstResume skips the working-status check on the first resume. Every later resume runs
		// it.
		if (firstResume) {
			firstResume = false;
		} else {
			checkWorkingStatus(null);
		}
	}

	public void checkWorkingStatus(CheckWorkingStatusEvent checkWorkingStatusEvent) {
		// Off duty, shows the toast and makes the empty view visible.
		if (!User.currentUser().isWorkingStatus()) {
			toast("未上班，无法抢单");
			if (llNodata != null) {
				llNodata.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		// The timer is stopped on pause only when the user is working.
		if (User.currentUser().isWorkingStatus()) {
			// 在页面隐藏时，关闭计时器
			stopTime();
		}
		// Hides the floating bubble while the fragment is paused. onFloatButtonShow handles this
		// event by recycling the manager.
		eventBus.post(new FloatButtonEvent.Builder().isShow(false).build());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.post(new FloatButtonEvent.Builder().isShow(false).build());
	}

	/**
	 * 
	 * 监听该Fragment隐藏or显示的生命周期回调
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The bubble is torn down when the fragment is hidden and rebuilt when it is shown, so it
		// does not float while this fragment is hidden.
		if (hidden) {
			if (bubblesManager != null) {
				bubblesManager.recycleAndSetNull();
				bubblesManager = null;
			}
		} else {
			initializeBubblesManager();
		}
	}

	@OnClick(id = R.id.btnGoBind)
	public void btnGoBind() {
		// The card info request runs only for users who are not yet bound.
		if (!User.currentUser().isBind) {
			GetCardInfoTask cardInfoTask = new GetCardInfoTask(mContext,
					eventBus, router, false);
			AsyncTaskExecutor.executeAsyncTask(cardInfoTask, new String[] {});
		}

	}

	@OnClick(id = R.id.llNodata)
	public void blankRefresh() {
		if (User.currentUser().isWorkingStatus()) {
			pageNum = 1;
			// Uses the same freshEnable gate as the bubble. Resetting pageNum and posting
			// isRefresh make the reload replace the list with type 1.
			if (freshEnable) {
				freshEnable = false;
				GetTaskOrderListEvent event = new GetTaskOrderListEvent.EventBuilder()
				.isShowDialog(false).isRefresh(true).build();
				eventBus.post(event);
			}
		} else {
			ToastUtils.showShort(getActivity(), "未上班，无法抢单");
		}
	}

	// 更新时安全刷新
	public synchronized void setFreshEnable(boolean value) {
		// The method is synchronized on this instance, while the flag it writes is static and
		// shared.
		freshEnable = value;
	}

	public void pointClickData(Method method, View view) {
		// Maps a view with id spText to the event id grabOrderType through DataPointManager, then
		// records the click.
		String eventId = DataPointManager.getEventIdByViewId(view, new int[] { R.id.spText }, new String[] { "grabOrderType" });
		dataPoint4ClickEvent(GrabOrderListFragment.this, view, method, eventId);
	}

	@OnClick(id = R.id.txtRight)
	public void clickRightMenu() {
		this.eventBus.post(new TopRightMenuEvent());
	}

	@OnClick(id = R.id.imgLeft1)
	public void leftMenu() {
		this.eventBus.post(new TopLeftMenuEvent());
	}

	@Subscribe
	public void onMessageStatusUpdateEvent(MessageStatusUpdateEvent event) {
		AsyncTaskExecutor.executeAsyncTask(new UnReadMessageTask(
				getActivity(), eventBus), new String[] {});
	}

	@Subscribe
	public void onShowRedPointEvent(ShowRedPointEvent event) {
		// View changes must run on the main thread, so the update is posted there.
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

	@Subscribe
	public void onFloatButtonShow(FloatButtonEvent event) {
		// true rebuilds the bubble manager. false recycles it and sets it to null, so a later hide
		// event finds nothing to recycle.
		if (event.isShow()) {
			initializeBubblesManager();
		} else {
			if (bubblesManager != null) {
				bubblesManager.recycleAndSetNull();
				bubblesManager = null;
			}
		}
	}

	@Subscribe
	public void onInsuranceEvent(InsuranceEvent event) {
		// An insurance event rebuilds the bubble manager, and with it the bubble.
		initializeBubblesManager();
	}

	/**
	 * Fetches one page of grab orders. Sort values are copied at construction, but pageNum and the
	 * location are read from the fragment when the request runs, so a page change made before
	 * execution is picked up.
	 */
	class GetTaskOrderListTask extends
			BaseAsyncTask<String, String[], Integer> {

		private int sortField = 0;
		private int sortOrder = 1;

		public GetTaskOrderListTask(int sortField, int sortOrder) {
			super();
			this.sortField = sortField;
			this.sortOrder = sortOrder;
		}

		public GetTaskOrderListTask(View showLoading, int sortFiled,
				int sortOrder) {
			super(showLoading);
			this.sortField = sortFiled;
			this.sortOrder = sortOrder;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				// Coordinates are sent only when the session holds a location. The fragment's
				// location field keeps the last one read.
				if (app.session.get("gps_cur_location") != null) {
					location = (BDLocation) app.session
							.get("gps_cur_location");
					if (location != null) {
						postBody.put("longitude", location.getLongitude());
						postBody.put("latitude", location.getLatitude());
					}
				}
				postBody.put("sortField", String.valueOf(this.sortField));
				postBody.put("sortOrder", String.valueOf(this.sortOrder));
				postBody.put("axisType", 1);
				postBody.put("requestPageNum", pageNum);
				postBody.put("pageSize", Constant.getPageSize());
				// range is sent only when it is positive.
				if(Constant.getRange()>0){
					postBody.put("range", Constant.getRange());
				}

				// Cleared first so a result from an earlier request is not taken as this one's.
				// The null check after the request turns a missing or unparsable response into -2.
				taskOrderListResponse = null;
				LPHttpClient.request(APIConstant.GET_GRAP_ORDER_LIST, postBody,
						eventBus, true, "1.2",
						new LPHttpClient.ResponseHandle() {

							@Override
							public void onSuccess(String content,
									Map<String, List<String>> header) {
								try {

									taskOrderListResponse = RestUtil.parseAs(
											TaskOrderListResponse.class,
											content);

								} catch (IOException e) {
									e.printStackTrace();

								}

							}

							@Override
							public void onFail(RestException exception) {
							}
						});
				if (taskOrderListResponse == null) {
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
			swipeContainer.setRefreshing(false);
			// taskOrderListResponse is shared by every GetTaskOrderListTask. If tasks overlap,
			// this instance can read the result another task stored; it is read once, so a task
			// starting meanwhile can't clear it halfway through.
			TaskOrderListResponse taskOrderListResponse = GrabOrderListFragment.this.taskOrderListResponse;
			// Success needs an ok result and a non-empty result list. Anything else goes to the
			// empty-state branch.
			if (isOk(result, taskOrderListResponse)
					&& Lists.isNoBlank(taskOrderListResponse.result)) {
				llNodata.setVisibility(View.GONE);
				if (User.currentUser().isBind) {
					listview.setVisibility(View.VISIBLE);
					llNeedBind.setVisibility(View.GONE);
					// Page 1 replaces the adapter, and later pages append to it. Appending relies
					// on an adapter built by an earlier page-1 load.
					if (pageNum == 1) {
						adapter = new GrabOrderAdapter(mContext,
								taskOrderListResponse.result, eventBus);
						listview.setAdapter(adapter);
					} else if (pageNum > 1) {
						adapter.add(taskOrderListResponse.result);
					}
					adapter.notifyDataSetChanged();

					// hasNext decides whether load-more stays available for the next page.
					if (!taskOrderListResponse.page.hasNext) {
						swipeContainer.setMoreData(false);
					} else {
						swipeContainer.setMoreData(true);
					}
					// Type 1 hides the refresh footer and type 2 ends load-more. Every type except
					// 3 restarts the timer that onGetTaskOrderListEvent stopped.
					if (type == 1) {
						swipeContainer.hideFooterView();
					}
					if (type == 2) {
						swipeContainer.setLoading(false);
					}
					if (type != 3) {
						startTime();
					}
				} else {
					listview.setVisibility(View.GONE);
					llNeedBind.setVisibility(View.VISIBLE);
				}
			} else {
				listview.setVisibility(View.GONE);

				// On failure or an empty page the list is hidden. Bound users see the empty view,
				// and unbound users see the bind prompt.
				if (User.currentUser().isBind) {
					llNeedBind.setVisibility(View.GONE);
					llNodata.setVisibility(View.VISIBLE);
				} else {
					llNeedBind.setVisibility(View.VISIBLE);
					llNodata.setVisibility(View.GONE);
				}

				if (adapter != null) {
					adapter.clear();
				}
				if (type == 2) {
					swipeContainer.setLoading(false);
				}
				// This return skips the line that sets freshEnable back to true. Bubble and blank
				// taps then stay gated until a later list task completes.
				if (isGWErrorAndResponseIsNull(taskOrderListResponse)) {
					return;
				}

				// A refresh that returns an empty list shows the server's msg.
				if (type == 1 && taskOrderListResponse != null
						&& taskOrderListResponse.result != null) {
					if (taskOrderListResponse.result.size() == 0) {
						toast(taskOrderListResponse.msg);
					}
				}
			}
			// Re-opens the bubble and blank-tap refresh gate once the result has been applied.
			setFreshEnable(true);
		}
	}

	/**
	 * Sends a grab request with the order's taskNo and cityId, then reports the outcome through
	 * events, toasts or dialogs.
	 */
	class GrabOrderTask extends BaseAsyncTask<String, String[], Integer> {

		private TaskOrderResponse taskOrderResponse;
		private TaskOrderListResponse.TaskOrder taskOrder = null;
		private OrderDetailResponse.OrderData order;

		public GrabOrderTask(View showLoading, OrderDetailResponse.OrderData order) {
			super(showLoading);
			this.order = order;
		}

		public GrabOrderTask(View showLoading, TaskOrderListResponse.TaskOrder order) {
			super(showLoading);
			this.taskOrder = order;
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("deliveryManId", User.currentUser().id);
				postBody.put("taskOrderNo", order.taskNo);
				postBody.put("cityId", order.cityId);

				// The null check below counts any response not parsed by the time request returns
				// as a failure and returns -2.
				LPHttpClient.request(APIConstant.GRAB_ORDER, postBody,
						eventBus, false, "1.1",
						new LPHttpClient.ResponseHandle() {

							@Override
							public void onSuccess(String content,
									Map<String, List<String>> header) {

								try {
									L.e(content);
									taskOrderResponse = RestUtil.parseAs(
											TaskOrderResponse.class, content);

								} catch (IOException e) {
									e.printStackTrace();

								}
							}

							@Override
							public void onFail(RestException exception) {
								L.e(exception.getMessage());
							}
						});

				if (taskOrderResponse == null) {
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
			// The list reloads after every grab attempt, whatever the result.
			eventBus.post(new OrderActionDoneEvent());
			eventBus.post(new GetTaskOrderListEvent());

			if (isOk(result, taskOrderResponse)
					&& taskOrderResponse.result != null) {

				// resultCode 200 also posts GetCountEvent and RefreshAlreadyEvent. In any ok case
				// the server msg is toasted.
				if (taskOrderResponse.result.resultCode == 200) {
				eventBus.post(new GetCountEvent());
				eventBus.post(new RefreshAlreadyEvent());
				}

				toast(taskOrderResponse.msg);
			} else {
				if (taskOrderResponse != null
						&& taskOrderResponse.result != null
						&& StringUtils.isNotBlank(taskOrderResponse.result.resultMsg)) {
					// 403 opens a recharge dialog that touching outside cannot close, and its
					// positive button posts ChargeAccountEvent for onChargeAccountEvent. 50 shows
					// the failure reason in a dialog that can be closed. Other codes toast
					// resultMsg. The buttons dismiss whatever dialog the shared field holds when
					// clicked.
					if (taskOrderResponse.result.resultCode == 403) {
						dialog = CommonDialog.create(mContext, "余额不足",
								taskOrderResponse.result.resultMsg);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setPositiveButton("去充值",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										eventBus.post(new ChargeAccountEvent());
									}
								}).setNegativeButton("取消",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});

						dialog.show();
					} else if (taskOrderResponse.result.resultCode == 50) {
						dialog = CommonDialog.create(mContext, "失败原因",
								taskOrderResponse.result.resultMsg);
						dialog.setCanceledOnTouchOutside(true);
						dialog.setPositiveButton("知道了",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});

						dialog.show();
					} else {
						if (StringUtils.isNotBlank(taskOrderResponse.result.resultMsg)) {
							toast(taskOrderResponse.result.resultMsg);
						} else if (StringUtils.isNotBlank(taskOrderResponse.msg)) {
							toast(taskOrderResponse.msg);
						}
					}
				}
			}

		}
	}

}
