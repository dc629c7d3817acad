package com.fendaria.cgm.bulkdata;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedInput;

/**
 * Bulk-data server path, relative to the configured URL. A null authorization sends no header.
 */
interface BulkDataWebserviceAPI
{
    @POST("/DataPosts")
    Response postData(@Header("ApplicationId") String applicationId, @Header("Authorization") String authorization, @Body TypedInput post);
}
