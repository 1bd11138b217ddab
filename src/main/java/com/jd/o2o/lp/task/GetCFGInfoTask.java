/*
 * Fetches the app configuration with a GET request and keeps it in the in-memory session under
 * "cfgInfo" and in AppPrefs. onExecute builds the URL with AppUtils' common parameters plus
 * apiVersion "1.1" and parses the reply into cfgInfoResponse. It returns -2 when nothing was
 * parsed. On success, onPostExecute clears Constant's cached config data before storing the new
 * response. On failure it falls back to the copy last saved in prefs.
 */
package com.jd.o2o.lp.task;

import android.content.Context;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;

import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GetCFGInfoTask extends BaseAsyncTask<String, String[], Integer> {
    /**
     * Only the success handler sets this field. Null after the request means the call failed or
     * the body could not be parsed.
     */
    private CfgInfoResponse cfgInfoResponse;
    private LPApp app = LPApp.getInstance();
    private AppPrefs appPrefs = null;

    public GetCFGInfoTask(Context mContext) {
        super();
        this.appPrefs = AppPrefs.get(mContext);
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            UrlBuilder builder = new UrlBuilder(APIConstant.CFG_INFO_URL);
            builder = AppUtils.getUrlBuilder(builder);
            builder.parameter("apiVersion", "1.1");
            String urlString = builder.buildUrl();
            RestClient.get(urlString, new HttpResponseHandler() {

                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        cfgInfoResponse = RestUtil.parseAs(CfgInfoResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(RestException exception) {

                }

            });
            // A failed call or parse error leaves the field null here, and the IOException catch
            // maps that to -2.
            if (cfgInfoResponse == null) {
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
        if (isOk(result, cfgInfoResponse)) {
            // The cached config data is cleared only on success, before the new response goes into
            // the session and prefs.
            Constant.clearCfgInfoData();
            app.session.put("cfgInfo", cfgInfoResponse);
            appPrefs.setCFGInfo(cfgInfoResponse);
        } else {
            // On failure nothing is cleared. If prefs hold no saved config, the session entry is
            // left as it was.
            if (appPrefs.getCFGInfo() != null) {
                app.session.put("cfgInfo", appPrefs.getCFGInfo());
            }
        }
    }

}
