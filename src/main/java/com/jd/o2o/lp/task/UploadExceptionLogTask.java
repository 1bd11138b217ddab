package com.jd.o2o.lp.task;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.UrlBuilder;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.utils.AppUtils;

import java.util.List;
import java.util.Map;

/**
 * Uploads an error text (a gateway error or logout answer) to the crash endpoint.
 */
public class UploadExceptionLogTask extends BaseAsyncTask<String, String[], Integer> {

	private final String content;

	public UploadExceptionLogTask(String content) {
		this.content = content;
	}

	@Override
	protected Integer onExecute(String... params) {
		JSONObject postBody = new JSONObject();
		postBody.put("deliveryManId", User.currentUser().id);
		postBody.put("osVersion", LPApp.getInstance().osVersion);
		postBody.put("mobileModel", LPApp.getInstance().mobileType);
		postBody.put("crashReason", content);

		String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.CRASH_URL), postBody, "1.0").buildUrl();
		final int[] result = {-2};
		RestClient.post(urlString, postBody, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content, Map<String, List<String>> headers) {
				result[0] = 0;
			}

			@Override
			public void onFail(RestException e) {
			}
		});
		return result[0];
	}
}
