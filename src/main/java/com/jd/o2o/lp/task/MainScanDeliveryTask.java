/*
 * Submits a scanned barcode to the same scan endpoint and version as ScanDeliveryTask. The
 * request, parsing and execution are handled by SimpleGWAsyncTask, configured through the
 * constructor. On success it shows any server message and posts the response; on failure it toasts
 * the message unless isGWErrorAndResponseIsNull holds.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;

import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.app.SimpleGWAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.ScanDeliveryResponse;
import com.jd.o2o.lp.domain.request.MainScanDeliveryRequest;
import com.jd.o2o.lp.utils.ToastUtils;

public class MainScanDeliveryTask extends SimpleGWAsyncTask {
    public MainScanDeliveryTask(Activity context, String barCode) {
        super(context, new MainScanDeliveryRequest(barCode), ScanDeliveryResponse.class,"1.1", APIConstant.SCAN_BARCODE);
    }

    @Override
    public void onPostExecute(HttpResponse response, Integer result) {
        if (isOk(result,response)) {
            if(StringUtils.isNotBlank(response.msg)) {
                ToastUtils.showLong(context, response.msg);
            }
            // Subscribers receive the HttpResponse object itself rather than a dedicated event
            // type.
            eventBus.post(response);

        } else if(!isGWErrorAndResponseIsNull(response)) {
            if(response != null && StringUtils.isNotBlank(response.msg)) {
                ToastUtils.showLong(context, response.msg);
            }
        }
    }
}
