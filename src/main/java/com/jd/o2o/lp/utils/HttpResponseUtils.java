/*
 * Null-tolerant checks on an HttpResponse: a null response is never OK and never has a message.
 */
package com.jd.o2o.lp.utils;

import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.domain.HttpResponse;

public class HttpResponseUtils {

    @SuppressWarnings("rawtypes")
    public static boolean isOK(HttpResponse httpResponse) {
        return httpResponse == null ? false : httpResponse.isOkStatus();
    }

    @SuppressWarnings("rawtypes")
    public static boolean hasResponseMessage(HttpResponse httpResponse) {
        // A message of only whitespace counts as no message.
        return httpResponse != null && StringUtils.isNotBlank(httpResponse.msg);
    }


}
