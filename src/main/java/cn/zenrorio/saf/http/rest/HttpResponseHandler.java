/*
 * Callback contract for a REST call: onSuccess gets the body text and response headers, onFail
 * gets the RestException.
 */
package cn.zenrorio.saf.http.rest;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: HttpResponseHandler
 * @Description: 抽象响应处理接口
 */
public interface HttpResponseHandler {
    public void onSuccess(final String content, final Map<String,List<String>> headerFields);

    public void onFail(final RestException e);
}
