/*
 * Shows the delivery man's message list with pull-to-refresh and load-more paging, and opens
 * linked messages in a detail page. Every fetch runs GetMessageListTask. It reads the shared
 * pageNum: page 1 replaces the adapter, and a higher page appends to it. Pulling down resets
 * pageNum to 1 and loading more increments it, and both then post RefreshMessageEvent, which this
 * fragment handles itself by starting a new task. After a page-1 load, the newest message is saved
 * to AppPrefs and MessageStatusUpdateEvent is posted, which MineFragment uses to recount unread
 * messages.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.MessageListAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.MessageResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.MessageStatusUpdateEvent;
import com.jd.o2o.lp.domain.event.RefreshMessageEvent;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.ui.RefreshLayout;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MessageCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	@InjectView
	ListView msgList;
	@InjectView
	RefreshLayout swipeContainer;
	@InjectView
	View tipImg;
	/**
	 * Page number sent as pageNo on the next fetch. It starts at 1, so the first load in initData
	 * replaces the list.
	 */
	private int pageNum = 1;
	private MessageListAdapter messageAdapter;
	private GetMessageListTask getMessageListTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message_center, container, false);
		Injector.injectInto(this, v);
		initData();
		return v;
	}
	
	@OnClick(id=R.id.btn_message_left)
	void clickLeft(){
		eventBus.post(new DisplayMenuEvent());
	}


	public void initData() {
		// Load-more stays off until a response reports page.hasNext.
		swipeContainer.setMoreData(false);
		msgList.setOnItemClickListener(this);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// When offline, only a toast is shown, and pageNum and the list are left
				// unchanged.
				if (!SAFUtils.checkNetworkStatus(LPApp.getInstance())) {
					toast(R.string.network_error);
				} else {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// pageNum is reset inside the delayed runnable, so it changes only
							// when the fetch is actually about to be triggered.
							pageNum = 1;
							eventBus.post(new RefreshMessageEvent());
						}
					}, 300);
				}
			}
		});
		swipeContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoadMore() {
				swipeContainer.postDelayed(new Runnable() {

					@Override
					public void run() {
						// For example, after page 1 this moves pageNum to 2 about 1500 ms after
						// the load gesture, and onPostExecute then appends instead of replacing.
						pageNum++;
						eventBus.post(new RefreshMessageEvent());
					}
				}, 1500);
			}
		});
		// The first load starts the task directly instead of posting RefreshMessageEvent.
		getMessageListTask = new GetMessageListTask(showLoading());
		AsyncTaskExecutor.executeAsyncTask(getMessageListTask);
	}

	@Subscribe
	public void onRefreshMessageEvent(RefreshMessageEvent event) {
		getMessageListTask = new GetMessageListTask(showLoading());
		AsyncTaskExecutor.executeAsyncTask(getMessageListTask);
	}

	class GetMessageListTask extends BaseAsyncTask<String, String[], Integer> {
		private MessageResponse messageResponse;

		public GetMessageListTask(View showLoading) {
			super(showLoading);
		}

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject parameter = new JSONObject();
				parameter.put("deliveryManId", User.currentUser().id);
				parameter.put("pageNo", pageNum);
				// The null check below passes only if onSuccess has already set messageResponse by
				// the time this call returns. A failed call or a parse error leaves it null.
				LPHttpClient.request(APIConstant.GET_MESSAGE_LIST, parameter, eventBus, true, "1.0", new LPHttpClient.ResponseHandle() {

					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						L.d(content);
						try {
							messageResponse = RestUtil.parseAs(MessageResponse.class, content);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(RestException exception) {

					}
				});
				if (messageResponse == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Every exception, including the deliberate one for a null response, becomes
				// result -2, and success is 0.
				return -2;
			} catch (Exception e) {
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both the refresh and the load-more indicators are cleared whatever the result, so a
			// failed fetch does not leave either spinning.
			swipeContainer.setRefreshing(false);
			swipeContainer.setLoading(false);
			if (isOk(result, messageResponse)) {
				if (Lists.isNoBlank(messageResponse.result)) {
					msgList.setVisibility(View.VISIBLE);					
					// Page 1 builds a fresh adapter, which drops any earlier pages. Later pages
					// are added to the existing adapter, which was created by an earlier page-1
					// load.
					if (pageNum == 1) {
						messageAdapter = new MessageListAdapter(messageResponse.result,getActivity());
						msgList.setAdapter(messageAdapter);
						messageAdapter.notifyDataSetChanged();
						// The first entry of page 1 is stored as the last message id and send
						// time, keyed by the user id as a string. For user 42, both are saved
						// under "42".
						MessageResponse.MessageEntity maxEntiry = messageResponse.result.get(0);
						if (maxEntiry != null){
							AppPrefs.get(mContext).setLastMessageId(User.currentUser().id + "", maxEntiry.msgId);
							AppPrefs.get(mContext).setLastSendTime(User.currentUser().id + "", maxEntiry.sendTime);
							eventBus.post(new MessageStatusUpdateEvent());
						}
					} else if (pageNum > 1) {
						messageAdapter.addData(messageResponse.result);
					}
					// Without a next page, load-more is disabled and the footer is hidden, so
					// further pulls up do not increment pageNum.
					if (!messageResponse.page.hasNext) {
						swipeContainer.setMoreData(false);
						swipeContainer.hideFooterView();
					} else {
						swipeContainer.setMoreData(true);
					}
				}

			}
			// The empty tip appears when no page has loaded yet or the adapter holds no rows. A
			// failed first load therefore shows the tip, while a failed later page keeps the
			// existing rows.
			if (messageAdapter != null && messageAdapter.getCount() > 0 ){
				tipImg.setVisibility(View.GONE);
			} else {
				tipImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		MessageResponse.MessageEntity message = (MessageResponse.MessageEntity) adapter.getAdapter().getItem(position);
		// Only messages with a non-blank link open a detail page. The link and title are passed
		// under the keys msgLink and msgTitle.
		if (StringUtils.isNotBlank(message.msgLink)){
			Bundle bundle = new Bundle();
			bundle.putString("msgLink", message.getMsgLink());
			bundle.putString("msgTitle", message.getMsgTitle());
			router.open("lp/h5_msgdetail", mContext, bundle);
		}
	}
}
