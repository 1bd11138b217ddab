/*
 * Plain holder for two public string fields, mAds and mAdk.
 */
package com.weltetia.jdmanew.common;

public class AdsInfo
{
    public String           mAds;
    public String           mAdk;
}
