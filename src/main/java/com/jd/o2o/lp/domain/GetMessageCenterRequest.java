/*
 * Request built in its constructor from the last push message id kept in AppPrefs and the current
 * user's city and account type; the values are read once, at construction.
 */
package com.jd.o2o.lp.domain;

import android.content.Context;

import cn.zenrorio.saf.parcel.AbstractParcelable;

import com.jd.o2o.lp.prefs.AppPrefs;

public class GetMessageCenterRequest extends AbstractParcelable {
    public long id;
    public String cityId;
    public int type;

    public GetMessageCenterRequest(Context context) {
        AppPrefs appPrefs = AppPrefs.get(context);
        //取最后一条push的消息id
        this.id = appPrefs.getLastPushMessageId();
        User user = User.currentUser();
        this.cityId = user.cityId;
        this.type = user.acountType;  // 配送人员类型
    }
}
