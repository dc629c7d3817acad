package com.fendaria.cgm.share.webservice.oauth;

import com.fendaria.cgm.logging.AppLog;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Gets an access token for the user's account from the OAuth server (the OAuthUrl setting) with the
 * password grant; the client id is the app's OAuth id.
 */
public class OAuthHandler
{
    private final OAuthApi m_api;
    private final String m_clientId;

    interface OAuthApi
    {
        @FormUrlEncoded
        @POST("/token")
        TokenResponse token(@Field("grant_type") String grantType, @Field("username") String username,
                            @Field("password") String password, @Field("client_id") String clientId);
    }

    static final class TokenResponse
    {
        String access_token;
    }

    public OAuthHandler(String url, String clientId)
    {
        m_api = new RestAdapter.Builder().setEndpoint(url).build().create(OAuthApi.class);
        m_clientId = clientId;
    }

    /**
     * Runs on the caller's thread. Failures are logged and give null, which the website then turns
     * down like any wrong token.
     */
    public String getAccessToken(String username, String password)
    {
        try
        {
            return m_api.token("password", username, password, m_clientId).access_token;
        }
        catch (RetrofitError error)
        {
            AppLog.w(getClass().getSimpleName(), "No access token: " + error.getMessage());
            return null;
        }
    }
}
