package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.share.ShareService;

import java.util.List;

import retrofit.http.GET;

/**
 * Website calls. The endpoint is the full, localized FAQ address the caller gives.
 */
interface FendariaWebsiteApi {
    @GET("/")
    List<ShareService.FaqItem> readFaqList();
}
