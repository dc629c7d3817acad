package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.share.ShareService;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Website calls. For readFaqList the endpoint is the full, localized FAQ address the caller gives;
 * for the others it is the website's base URL (the CountryUrl setting).
 */
interface FendariaWebsiteApi {
    @GET("/")
    List<ShareService.FaqItem> readFaqList();

    @GET("/countries")
    List<ShareService.CountryItem> readCountryList(@Query("language") String language);

    @GET("/languages")
    List<ShareService.SupportedLanguage> readSupportedLanguages();

    @GET("/legal/status")
    boolean readLegalAgreementsAcceptanceStatus(@Query("accessToken") String accessToken, @Query("countryCode") String countryCode,
                                                @Query("swNumber") String swNumber, @Query("appVersion") String appVersion);

    @POST("/legal/accept")
    Response implicitlyAcceptLegalAgreements(@Query("accessToken") String accessToken, @Query("countryCode") String countryCode,
                                             @Query("swNumber") String swNumber, @Query("appVersion") String appVersion,
                                             @Query("cultureCode") String cultureCode);

    @GET("/legal/popup")
    ShareService.LegalPopupStrings readLegalPopupStrings(@Query("language") String language);
}
