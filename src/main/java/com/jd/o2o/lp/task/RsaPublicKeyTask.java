/*
 * Fetches the gateway RSA public key and puts it in the session under "rsa_public_key", where
 * LoginTask reads it before encrypting credentials. A fresh non-blank key from the server is
 * stored in both the session and preferences. Failing that, the key saved earlier in preferences
 * is copied into the session, and with neither only an error is logged.
 */
package com.jd.o2o.lp.task;

import android.content.Context;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.StringHttpResponse;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.prefs.AppPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RsaPublicKeyTask extends BaseAsyncTask<String,String,Integer>{

	private Context context;
	private StringHttpResponse response;
	EventBus eventBus;
	public RsaPublicKeyTask(Context context,EventBus eventBus){
		this.context = context;
		this.eventBus = eventBus;
	}

	@Override
	protected Integer onExecute(String... params) {
		try {
			JSONObject postBody = new JSONObject();
			// The request is sent with an empty body and an empty version string.
			LPHttpClient.request(APIConstant.RSA_PUBKEY, postBody, eventBus, false,"", new LPHttpClient.ResponseHandle() {
				@Override
				public void onSuccess(String content, Map<String, List<String>> header) {
					try {
						response = RestUtil.parseAs(StringHttpResponse.class, content);
					} catch (IOException e) {
						e.printStackTrace();
						L.e("RsaPublicKeyTask",e);
					}
				}

				@Override
				public void onFail(RestException exception) {

				}
			});
			// A missing reply, whether from a parse failure or onFail, becomes the -2 result.
			if(response == null){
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
		LPApp app = LPApp.getInstance();
		AppPrefs appPrefs  = AppPrefs.get(context);
		// The key counts as received only if isOk accepts the reply and its result string is
		// non-blank; a blank key falls through to the saved copy.
		if(isOk(result,response) && StringUtils.isNotBlank(response.result)){
			app.session.put("rsa_public_key",response.result);
			appPrefs.setRsaPublicKye(response.result);
		}else if(StringUtils.isNotBlank(appPrefs.getRsaPublicKye())){
			app.session.put("rsa_public_key",appPrefs.getRsaPublicKye());
		}else{
			L.e("not get gw public key");
		}
	}
}
