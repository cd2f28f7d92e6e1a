/*
 * Stand-in for the XBanner UI library's banner entry type (com.stx.xhb.xbanner.entity.BaseBannerInfo),
 * because the library is not served to this build. Only the members the project implements are here.
 */
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {

    Object getXBannerUrl();

    String getXBannerTitle();
}
