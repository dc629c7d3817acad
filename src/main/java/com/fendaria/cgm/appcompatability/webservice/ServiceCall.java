package com.fendaria.cgm.appcompatability.webservice;

/**
 * One request on the client's API. execute may throw RetrofitError.
 */
interface ServiceCall<T>
{
    T execute();
}
