/*
 * Forwards each Retrofit log line to the app's info log, tagged with this adapter's simple class
 * name.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.logging.AppLog;

import retrofit.RestAdapter;

final class RetrofitLogAdapter implements RestAdapter.Log {

    @Override
    public final void log(String message) {

        AppLog.i(this.getClass().getSimpleName(), message);
    }
}
