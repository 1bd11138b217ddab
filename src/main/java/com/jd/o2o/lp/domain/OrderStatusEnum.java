/*
 * Maps numeric order status codes to Chinese display labels, and gives a reverse lookup from a
 * code to its label.
 */
package com.jd.o2o.lp.domain;

public enum OrderStatusEnum {

    ORDER_WAITING_GRAP(10, "待抢单"),
    ORDER_GRAP(20, "已抢单"),
    ORDER_RECEIVE_FAIL(25, "取货失败"),
    ORDER_RECEIVE_SUC(30, "已收单"),
    ORDER_DELIVERY_FAILED(35, "投递失败"),
    ORDER_REVERSE_INTO_STATION_SUCCESS(36,"逆向入站成功"),
    ORDER_REVERSE_INTO_STATION_FAILED(37,"逆向入站失败"),
    ORDER_SEND(40, "已妥投"),
    ORDER_CANCEL(50, "已取消"),
    ORDER_FINISH(60, "已完成"),
    ORDER_EXCEPTION(70, "异常"),
    ORDER_CANCEL_GRAP(80, "快递员撤回抢单"),
    ORDER_FORCE_ALLOCATE(90, "强制分单"),
    ORDER_LOCK(100, "订单锁定"),
    ORDER_UNLOCK(110, "订单解锁"),
    ORDER_REPLACEMAN(120, "更换配送员");

    /**
     * Both fields are public and can also be changed through the setters. Enum constants are
     * shared singletons, so any change is seen by every caller, including getDescByCode.
     */
    public int code;
    public String msg;

    private OrderStatusEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Scans values() in declaration order and returns the label of the first constant whose code
     * matches. For example, 35 gives "投递失败", while a code no constant uses, such as 15, gives
     * null.
     */
    public static String getDescByCode(int code) {

        for (OrderStatusEnum e : OrderStatusEnum.values()) {
            if (e.getCode() == code) {
                return e.getMsg();
            }
        }
        return null;
    }
}
