/*
 * Wraps one ScanDeliveryResponse.ScanTask result, supplied to the constructor and kept in a public
 * field.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.ScanDeliveryResponse;

/**
 * 扫描成功后 传出消息到主界面
 */
public class GotoGoodsInfoEvent {
    public ScanDeliveryResponse.ScanTask result;

    public GotoGoodsInfoEvent(ScanDeliveryResponse.ScanTask result) {
        this.result = result;
    }
}
