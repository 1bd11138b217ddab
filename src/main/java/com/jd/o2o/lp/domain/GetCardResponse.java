/*
 * Reply carrying one delivery person's card record: real name, card number and a list of card
 * images, where each CardUrl has its own id, an int card type, the image address and a
 * deliveryManId field like its parent CardInfo.
 */
package com.jd.o2o.lp.domain;

import java.util.ArrayList;

public class GetCardResponse extends HttpResponse {
    public CardInfo result;

    public static class CardInfo {
        /**
         * 配送人编号
         */
        public int deliveryManId;
        /**
         * 真实姓名
         */
        public String realName;
        /**
         * 证卡号码
         */
        public String cardNo;
        /**
         * 证件照信息
         */
        public ArrayList<CardUrl> cardUrls;
    }

    public static class CardUrl {
        /**
         * 证卡编号
         */
        public int id;
        /**
         * 配送人编号
         */
        public int deliveryManId;
        /**
         * 证件照类型
         */
        public int cardType;
        /**
         * 证件照地址
         */
        public String cardUrl;
    }
}
