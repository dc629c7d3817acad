package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * App-compatibility server paths, relative to the configured URL. The application ID goes in a
 * header added by WebserviceRequestInterceptor.
 */
interface AppCompatabilityWebserviceAPI
{
    @POST("/Validity")
    ValidityResult checkValidity(@Body AppRuntimeInfo appRuntimeInfo);

    @GET("/Messages/{messageId}")
    GetMessageResult getMessage(@Path("messageId") UUID messageGuid, @Query("culture") String culture);
}
