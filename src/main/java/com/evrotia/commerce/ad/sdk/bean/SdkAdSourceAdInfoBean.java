package com.evrotia.commerce.ad.sdk.bean;

/**
 * 广告SDK返回的广告源信息
 */
public class SdkAdSourceAdInfoBean {
}
