/*
 * Holds the app configuration response. The result bundles account types, label lists, tuning
 * values in CfgInfo, update info, a bank-binding link, a company list, customer service phones and
 * an activity tag. Every nested class extends the library's AbstractParcelable and also implements
 * Serializable, each with its own serialVersionUID. The classes hold public fields only; nothing
 * here computes or checks values.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.parcel.AbstractParcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CfgInfoResponse extends HttpResponse implements Serializable {
    private static final long serialVersionUID = -3492492181297175882L;
    public CfgInfoResult result;

    /**
     * A numeric no with a name. CfgInfoResult.accountType and Companys.companyList both use it.
     */
    public static class Item extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -7357434019811036195L;
        public long no;
        public String name;

    }

    /**
     * Unlike Item, no is a String here.
     */
    public static class PhoneItem extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -6631493820023766477L;
        public String no;
        public String name;

        /**
         * Takes no first and name second.
         */
        public PhoneItem(String no, String name) {
            this.name = name;
            this.no = no;
        }

        /**
         * Declaring the two-argument constructor removes Java's implicit default one, so this
         * empty constructor is written out to keep no-argument creation possible.
         */
        public PhoneItem() {
        }
    }

    public static class AppLabel extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -1508529705917652519L;
        /**
         * Each field is a list of string-to-string maps; the keys inside each map are not fixed by
         * this class.
         */
        public List<Map<String, String>> retreiveOrderFailedReason;
        public List<Map<String, String>> retreiveOrderFailedReasonForReturn;
        public List<Map<String, String>> deliveryOrderFailedReason;
        public List<Map<String, String>> incomeStatusArrayValue;
        public List<Map<String, String>> proxyIncomStatusArrayValue;
        public List<Map<String, String>> textDescriptions;
    }

    public static class CfgInfo extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = 4604362328865659188L;

        public int deliveryOrderTimeliness;
        public int submitDistance;
        public String submitDistanceMsg;
        public int scheduleUpdateDeliveryManPosition;
        public String disAutoInputSourceSysIds;
        public int range;
        public int pageSize;
        public String sourceSysIds;
        public int inviteSwitch;
        public String inviteMsg;
        public int applyQuitFlag;
        /**
         * Nested Training object holding a message and a url.
         */
        public Training training;
        public int searchDeliveryFeeSwich; // 运费搜索开关 默认是为 0 关闭 1 打开
        public int cancelTaskOrderTime; // 配送员取消单的次数
    }

    public static class Training extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -2636835555386560240L;
        public String msg;
        public String url;
    }

    /**
     * Forced update and ordinary update are two independent booleans; lastUpdatedTime is a long
     * and apkURL a plain string.
     */
    public static class UpdateInfo extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -8191150309995831828L;
        public boolean isForcedUpdated;
        public boolean isUpdated;
        public String appVersion;
        public String appUpdateDescription;
        public long lastUpdatedTime;
        public String apkURL;

    }

    public static class BankInfo extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -2889425768703780763L;
        public String bindBankURL;
    }

    public static class Companys extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -7346478284119976819L;
        public List<Item> companyList;
    }

    public static class CustomerServicePhoneInfo extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = -1015330921738349934L;
        public List<PhoneItem> phoneInfo;

    }

    public static class MyActivityTag extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = 5832449265770141907L;

        public int flag;
        public String accountType;
    }

    /**
     * Its accountType is a list of Item, while MyActivityTag.accountType is a single String; the
     * field named activity holds the MyActivityTag.
     */
    public static class CfgInfoResult extends AbstractParcelable implements Serializable {
        private static final long serialVersionUID = 7758100807350088701L;
        public List<Item> accountType;
        public AppLabel appLabel;
        public CfgInfo cfgInfo;
        public UpdateInfo updateInfo;
        public BankInfo bankInfo;
        public Companys companys;
        public CustomerServicePhoneInfo customerServicePhoneInfo;
        public MyActivityTag activity;
    }
}
