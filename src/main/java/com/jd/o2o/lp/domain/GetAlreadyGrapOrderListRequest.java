/*
 * Builds the paged query for orders the current delivery person has already taken, mapping a tab
 * index to the server's task status codes.
 */
package com.jd.o2o.lp.domain;

import com.jd.o2o.lp.config.Constant;

import java.util.Arrays;
import java.util.List;

public class GetAlreadyGrapOrderListRequest {
    /**
     * Field initializers run before the constructor body, so the current user's id and city are
     * captured when the request is constructed.
     */
    public long deliveryManId = User.currentUser().id;
    public String cityId = User.currentUser().cityId;
    public List<String> taskStatusArray;
    public int requestPageNum;
    public int pageSize;

    /**
     * 拿到已经抢到的订单列表请求参数
     * 待取件状态编码为20，待配送状态编码为30，已完成状态编码为25，35，40，50，60，100
     * @param status 0-待取件 1-待配送 2-已完成
     * @param requestPageNum 请求页码
     */
    public GetAlreadyGrapOrderListRequest(int status, int requestPageNum) {
        this.requestPageNum = requestPageNum;
        this.pageSize = Constant.getPageSize();
        switch (status) {
            case 0:// 待取件
                this.taskStatusArray = Arrays.asList("20");
                break;
            case 1:// 待配送
                this.taskStatusArray = Arrays.asList("30");
                break;
            case 2:// 已完成
                this.taskStatusArray = Arrays.asList("25", "35", "40", "50", "60", "100");
                break;
            // Any status other than 0, 1 or 2 leaves taskStatusArray null.
            default:
                break;
        }
    }

}
