/*
 * Hosts the home screen: two tab panels (grab and history), a barcode scan button and a menu icon,
 * with most updates arriving as event-bus messages. When the view is created, the injected views
 * are set up, the current fragment title is saved to shared preferences, the grab panel is shown,
 * and a message-center fetch starts in the background. The clickGrab field records which panel is
 * showing; each tab handler checks it first, so tapping the tab that is already active does
 * nothing. A scan goes from clickQrcodeIcon to onActivityResult, which runs ScanDeliveryTask.
 * Separately, onGoGoodsInfoActivity chooses a route from a task's status and packs the task fields
 * as extras.
 */
package com.jd.o2o.lp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;
import cn.zenrorio.saf.view.LightDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.GetMessageCenterRequest;
import com.jd.o2o.lp.domain.GetMessageCenterResponse;
import com.jd.o2o.lp.domain.ScanDeliveryResponse;
import com.jd.o2o.lp.domain.event.ClickHistoryTabEvent;
import com.jd.o2o.lp.domain.event.GetCompletedEvent;
import com.jd.o2o.lp.domain.event.GetTaskOrderListEvent;
import com.jd.o2o.lp.domain.event.GotoGoodsInfoEvent;
import com.jd.o2o.lp.domain.event.GuideImageEvent;
import com.jd.o2o.lp.domain.event.ReDecodeEvent;
import com.jd.o2o.lp.domain.event.ShowNewMessageEvent;
import com.jd.o2o.lp.domain.event.menu.CloseMenuEvent;
import com.jd.o2o.lp.domain.event.menu.MenuToggleEvent;
import com.jd.o2o.lp.domain.event.menu.OpenMenuEvent;
import com.jd.o2o.lp.domain.event.user.UpdateMyTaskNumEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.task.GetMessageCenterTask;
import com.jd.o2o.lp.task.ScanDeliveryTask;
import com.jd.o2o.lp.ui.BadgeView;
import com.jd.o2o.lp.utils.AppUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Method;

public class MainFragment extends BaseFragment {

	/**
	 * Name of the shared-preferences file that initViews opens to record which fragment is
	 * current.
	 */
	private final static String SP_KEY_FRAGMENT_INFO = "FragmentInfo";

	@InjectView
	ImageView menuIcon;
	@InjectView
	ImageView qrcodeIcon;
	@InjectView
	TextView grabTab;
	@InjectView
	TextView historyTab;
	@InjectView
	FrameLayout grabFramelayout;
	@InjectView
	FrameLayout alreadyFramelayout;
	/**
	 * True while the grab panel is visible. It starts true to match initViews, and every tab
	 * switch flips it exactly once.
	 */
	private boolean clickGrab = true;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor;
	/**
	 * Stays 0 until onGuideImageEvent receives type 1 or 2 and picks a drawable.
	 */
	private int guideResourceId = 0;
	private BadgeView badge;
	
	/**
	 * Set by addGuideImage to the parent of the activity's root view. It stays null when that
	 * parent is not a FrameLayout, and guide overlays are then skipped.
	 */
	private FrameLayout guideFrameLayout;
	@Override
	public void onStart() {
		super.onStart();
		addGuideImage();
	}
	
	private void addGuideImage(){
		 // Looks the view up through the activity's decor view, because the overlay must cover the
		 // whole activity and not only this fragment's layout.
		 View view = mContext.getWindow().getDecorView().findViewById(R.id.root);
		 if(view != null){
			 ViewParent vp = view.getParent();
			 if(vp instanceof FrameLayout){
				guideFrameLayout = (FrameLayout)vp;
			 }
		 }
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		// Injection must run before initViews, because initViews reads the injected fields.
		Injector.injectInto(this, v);
		initViews();
		initData();
		return v;
	}

	void initViews() {
		sharedPreferences = AppUtils.getSharedPreferences(SP_KEY_FRAGMENT_INFO);
		editor = sharedPreferences.edit();
		// Later readers must use the key exactly as spelled here, "current_fragemnt". commit
		// writes synchronously.
		editor.putString("current_fragemnt", MenuManager.MenuType.HOME.getTitle());
		editor.commit();
		qrcodeIcon.setVisibility(View.VISIBLE);
		grabFramelayout.setVisibility(View.VISIBLE);
		alreadyFramelayout.setVisibility(View.GONE);
		// A static flag on MainActivity that mirrors which tab is active. Both tab click handlers
		// keep it in step.
		MainActivity.setIsGrabFragment(true);

		badge = new BadgeView(mContext);
		// Attached to the history tab. With setHideOnNull set, the badge is hidden when it has no
		// count.
		badge.setHideOnNull(true);
		badge.setBadgeMargin(0, 7, 5, 0);
		badge.setTargetView(historyTab);
	}

	private void initData() {
		GetMessageCenterRequest messageCenterRequest = new GetMessageCenterRequest(
				mContext);
		GetMessageCenterTask messageCenterTask = new GetMessageCenterTask(
				mContext, eventBus, messageCenterRequest);
		// Runs the request off the main thread with no arguments; the task is given the event bus.
		AsyncTaskExecutor.executeAsyncTask(messageCenterTask, new String[0]);
	}

	/**
	 * The after attribute names pointClickData, which records a data point for each of the four
	 * clickable views.
	 */
	@OnClick(after = "pointClickData", id = R.id.menuIcon)
	void clickMenuIcon() {
		eventBus.post(new MenuToggleEvent());
	}

	@OnClick(after = "pointClickData", id = R.id.qrcodeIcon)
	void clickQrcodeIcon() {	
		/**
		 * We use ZXing for bar code recognition
		 */
		IntentIntegrator integrator = new IntentIntegrator(getActivity());
		// Uses the app's own capture activity and accepts every barcode format, in any
		// orientation.
		integrator.setCaptureActivity(ZxingBarcodeScanActivity.class);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setOrientationLocked(false);
		Intent intent = integrator.createScanIntent();
		intent.putExtra("isFromMainFragment", true);
		// Using REQUEST_CODE lets IntentIntegrator.parseActivityResult in onActivityResult
		// recognise the reply.
		startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);

	}

	@OnClick(after = "pointClickData", id = R.id.grabTab)
	void clickGrabTab() {
		// Acts only when the history panel is showing. It then restores the pressed styles and
		// posts a list reload that shows a progress dialog.
		if (!clickGrab) {
			MainActivity.setIsGrabFragment(true);
			grabTab.setBackgroundResource(R.drawable.shape_left_pressed);
			historyTab.setBackgroundResource(R.drawable.shape_right);
			grabTab.setTextColor(getResources().getColor(R.color.top_bar_pressed));
			historyTab.setTextColor(getResources().getColor(R.color.top_bar));
			clickGrab = !clickGrab;

			grabFramelayout.setVisibility(View.VISIBLE);
			alreadyFramelayout.setVisibility(View.GONE);

			// post message to load data
			GetTaskOrderListEvent event = new GetTaskOrderListEvent.EventBuilder().isShowDialog(true).build();
			eventBus.post(event);
		}
	}

	@OnClick(after = "pointClickData", id = R.id.historyTab)
	void clickHistoryTab() {
		// The mirror of clickGrabTab: it acts only when the grab panel is showing, then posts
		// GetCompletedEvent to load the history list.
		if (clickGrab) {
			MainActivity.setIsGrabFragment(false);
			grabTab.setBackgroundResource(R.drawable.shape_left);
			historyTab.setBackgroundResource(R.drawable.shape_right_pressed);
			grabTab.setTextColor(getResources().getColor(R.color.top_bar));
			historyTab.setTextColor(getResources().getColor(
					R.color.top_bar_pressed));
			clickGrab = !clickGrab;

			grabFramelayout.setVisibility(View.GONE);
			alreadyFramelayout.setVisibility(View.VISIBLE);

			// post message to load data
			GetCompletedEvent event = new GetCompletedEvent.EventBuilder()
					.isShowDialog(true).build();
			eventBus.post(event);
		}
	}


	public void pointClickData(Method method, View view) {
		// Matches the clicked view's id by position across the two parallel arrays. For example,
		// qrcodeIcon is at index 2, so its event id is "queryList". Both arrays must keep the same
		// length and order.
		String eventId = DataPointManager
				.getEventIdByViewId(
						view,
						new int[] { R.id.historyTab, R.id.grabTab,
								R.id.qrcodeIcon, R.id.menuIcon },
						new String[] { "finishOrderList", "compOrderList",
								"queryList", "menuDown" });

		dataPoint4ClickEvent(this, view, method, eventId);
	}

	@Subscribe
	public void onOpenMenuEvent(OpenMenuEvent event) {
		menuIcon.setImageResource(R.drawable.menu_right_arrow);
		AnimatorSet animatorSet = new AnimatorSet();
		// Rotates the arrow from 0 to -180 degrees over 500 ms. onCloseMenuEvent swaps the image
		// back without any animation.
		animatorSet.playTogether(ObjectAnimator.ofFloat(menuIcon, "rotation", new float[]{0, -180}));
		animatorSet.setDuration(500).start();
	}

	@Subscribe
	public void onCloseMenuEvent(CloseMenuEvent event) {
		menuIcon.setImageResource(R.drawable.menu_icon);
	}

	@Subscribe
	public void onClickHistoryTabEvent(ClickHistoryTabEvent event) {
		// Gives the same visual switch as clickHistoryTab, but it neither updates MainActivity's
		// flag nor posts a reload event.
		if (clickGrab) {
			grabTab.setBackgroundResource(R.drawable.shape_left);
			historyTab.setBackgroundResource(R.drawable.shape_right_pressed);
			grabTab.setTextColor(getResources().getColor(R.color.top_bar));
			historyTab.setTextColor(getResources().getColor(
					R.color.top_bar_pressed));
			clickGrab = !clickGrab;

			grabFramelayout.setVisibility(View.GONE);
			alreadyFramelayout.setVisibility(View.VISIBLE);
		}

	}

	@Subscribe
	public void onUpdateMyTaskNumEvent(UpdateMyTaskNumEvent event){
		// A negative count is ignored and leaves the badge unchanged; a zero count is passed
		// through to setBadgeCount.
		if(event.num  >= 0){
			badge.setBadgeCount(event.num);
		}
	}
	
	@Subscribe
	public void onGuideImageEvent(GuideImageEvent event){
		// Types 1 and 2 differ only in the drawable; any other type does nothing. Each adds a
		// full-screen FIT_XY image on top of the activity.
		if(event.type == 1){
			guideResourceId = R.drawable.guide1;
			if(guideFrameLayout != null){
				final ImageView guideImage = new ImageView(mContext);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(lp);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage.setImageResource(guideResourceId);
				guideImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the overlay removes it and stores the current app version as the
						// last version seen.
						guideFrameLayout.removeView(guideImage);
						appPrefs.setLastVersion(app.version);
					}
				});
				guideFrameLayout.addView(guideImage);
			}
		}else if(event.type == 2){
			guideResourceId = R.drawable.guide2;
			if(guideFrameLayout != null){
				final ImageView guideImage = new ImageView(mContext);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(lp);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage.setImageResource(guideResourceId);
				guideImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						guideFrameLayout.removeView(guideImage);
						appPrefs.setLastVersion(app.version);
					}
				});
				guideFrameLayout.addView(guideImage);
			}
			
		}
				
		
	}
	
	@Subscribe
	public void onShowNewMessageEvent(ShowNewMessageEvent event){
		if(event.message != null){
			GetMessageCenterResponse.Message msg = event.message;
			
			// The message id is saved before the dialog opens, whether or not the user reads it.
			appPrefs.setLastPushMessageId(msg.id);
			
			LightDialog dialog = LightDialog.create(mContext, msg.title, msg.opContent);
			// The dialog cannot be dismissed by an outside touch, so the user has to press the
			// confirm button, which does nothing more than close it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns null for request codes that do not belong to the scanner, and those results are
		// handed to super.
		IntentResult result = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);
		if (result != null) {
			// Blank contents, which include a cancelled scan, show a retry toast and start no
			// task.
			if (StringUtils.isBlank(result.getContents())) {
				L.d("Cancelled scan");
				toast("扫描失败，请重试");
			} else {
				L.d("Scanned");
				String barcode = result.getContents();
				L.d(barcode);
				// showLoading() is passed to the task together with the scanned barcode string.
				ScanDeliveryTask scanDeliveryTask = new ScanDeliveryTask(mContext, eventBus, showLoading(), barcode);
				AsyncTaskExecutor.executeAsyncTask(scanDeliveryTask, new String[0]);
			}
		} else {
			L.d("Weird");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Subscribe
	public void onGoGoodsInfoActivity(GotoGoodsInfoEvent event){
		ScanDeliveryResponse.ScanTask result = event.result;
		// Status 20 opens lp/task_action, status 30 opens lp/end_task, and every other status
		// opens lp/goods_info. Extra keys differ by route: 20 uses taskNo and taskId, while the
		// other routes use taskNoValue and taskIdValue. taskStatusValue holds the numeric status
		// for 30 but the status message text in the default branch.
		switch (result.taskStatus){
			case  20:
				Intent it = new Intent();
				it.putExtra("deliveryOrderId", result.deliveryOrderId);
				it.putExtra("leftTime", result.restTime);
				it.putExtra("deliveryRemark", result.deliveryRemark);
				it.putExtra("taskId", result.taskId);

				it.putExtra("deliveryBillNo", result.deliveryBillNo);
				it.putExtra("taskNo", result.taskNo);

				it.putExtra("deliveryOrderNo", result.deliveryOrderNo);
				it.putExtra("orderDiscountMoney", result.orderDiscountMoney);
				it.putExtra("orderBuyerPayment", result.orderBuyerPayment);
				it.putExtra("orderSellerPrice", result.orderSellerPrice);

				it.putExtra("srcOrderNo", result.srcOrderNo);
				it.putExtra("orderNo", result.orderNo);
				it.putExtra("sourceSysId", result.sourceSysId);
				it.putExtra("taskStatusCode", result.taskStatus);  // 20

				// Only the Bundle of extras reaches the router; the Intent itself is never
				// started.
				router.open("lp/task_action", mContext, it.getExtras());
				break;
			case 30:
				Intent ie = new Intent();
				ie.putExtra("taskNoValue", result.taskNo);
				ie.putExtra("orderPayType", result.orderPayType);
				ie.putExtra("deliveryOrderId", result.deliveryOrderId);
				ie.putExtra("taskStatusValue", result.taskStatus);
				ie.putExtra("taskIdValue", result.taskId);
				ie.putExtra("leftTime", result.restTime);

				ie.putExtra("orderDiscountMoney", result.orderDiscountMoney);
				ie.putExtra("orderBuyerPayment", result.orderBuyerPayment);
				ie.putExtra("orderSellerPrice", result.orderSellerPrice);

				ie.putExtra("isNeedVerify", result.isNeedVerify);
				ie.putExtra("orderNo", result.orderNo);
				ie.putExtra("deliveryOrderNo", result.deliveryOrderNo);
				ie.putExtra("sourceSysId", result.sourceSysId);
				ie.putExtra("srcOrderNo", result.srcOrderNo);
				ie.putExtra("taskStatusCode", result.taskStatus);
				// For example, a scanned task with taskStatus 30 lands here, with isNeedVerify and
				// orderPayType among its extras.
				router.open("lp/end_task", mContext, ie.getExtras());
				break;
			default:
				Intent ig = new Intent();
				ig.putExtra("taskNoValue", result.taskNo);
				ig.putExtra("orderPayType", result.orderPayType);
				ig.putExtra("deliveryOrderId", result.deliveryOrderId);
				// Here taskStatusValue carries the readable status message, and the numeric code
				// goes separately under taskStatusCode.
				ig.putExtra("taskStatusValue", result.taskStatusMsg);
				ig.putExtra("taskStatusCode", result.taskStatus);
				ig.putExtra("taskIdValue", result.taskId);
				ig.putExtra("updateTimeValue", result.updateTime);

				ig.putExtra("orderDiscountMoney", result.orderDiscountMoney);
				ig.putExtra("orderBuyerPayment", result.orderBuyerPayment);
				ig.putExtra("orderSellerPrice", result.orderSellerPrice);

				ig.putExtra("orderNo", result.orderNo);
				ig.putExtra("deliveryOrderNo", result.deliveryOrderNo);
				ig.putExtra("sourceSysId", result.sourceSysId);
				ig.putExtra("srcOrderNo", result.srcOrderNo);
				router.open("lp/goods_info", mContext, ig.getExtras());
				break;

		}
	}

	@Subscribe
	public void onReDecodeEvent(ReDecodeEvent event){
		// Restarts the scanner exactly as a tap on the scan icon would, with the same capture
		// activity and request code.
		clickQrcodeIcon();
	}
}
