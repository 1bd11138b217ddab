/*
 * Its result is a list of string maps with no typed fields for entries.
 */
package com.jd.o2o.lp.domain;

import java.util.List;
import java.util.Map;

/**
 * description:获取销毁原因response
 */
public class GetDestoryReasonResponse extends HttpResponse {
    public List<Map<String,String>> result;
}
