/*
 * ShareSDK platform callback listener extended with one extra no-argument callback.
 */
package com.jd.o2o.lp.utils;

import cn.sharesdk.framework.PlatformActionListener;

public interface MyPlatformActionListener extends PlatformActionListener {

    public void pointClickView();
}
