/*
 * Public string fields for four utm values plus mAds and mAdk, stored through MaCommonUtil
 * preferences.
 */
package com.weltetia.jdmanew.common.utils;

public class MparmInfo
{
    public String mUtmSource;

    public String mUtmCampain;

    public String mUtmMedium;

    public String mUtmTerm;

    public String mAds;

    public String mAdk;
}
