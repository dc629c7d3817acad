package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

/**
 * One login attempt: the local checks, then doLogin on a worker thread while the progress bar
 * turns and the buttons are off. A result of 0 is success and runs onSuccess; any other result is
 * the string id of the error shown.
 */
abstract class LoginAttemptTask extends AsyncTask<Void, Void, Integer>
{
    private final DualButton m_proceedView;
    private final View m_progressBar;
    private final String m_username;
    private final String m_password;
    private final Activity m_activity;
    private final Runnable m_onSuccess;

    LoginAttemptTask(DualButton proceedView, View progressBar, String username, String password, Activity activity, Runnable onSuccess)
    {
        m_proceedView = proceedView;
        m_progressBar = progressBar;
        m_username = username;
        m_password = password;
        m_activity = activity;
        m_onSuccess = onSuccess;
    }

    protected abstract Integer doLogin(String username, String password);

    @Override
    protected void onPreExecute()
    {
        m_proceedView.setEnabled(false);
        m_progressBar.setVisibility(View.VISIBLE);
        if (m_progressBar instanceof ProgressBarCircularIndeterminate)
        {
            ((ProgressBarCircularIndeterminate) m_progressBar).start();
        }
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        Integer localError = LoginActivity.performLocalValidation(m_username, m_password);
        return localError != null ? localError : doLogin(m_username, m_password);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        if (m_progressBar instanceof ProgressBarCircularIndeterminate)
        {
            ((ProgressBarCircularIndeterminate) m_progressBar).stop();
        }
        m_progressBar.setVisibility(View.GONE);
        m_proceedView.setEnabled(true);

        if (result == null || result == 0)
        {
            m_onSuccess.run();
        }
        else
        {
            LoginActivity.showDialogWithString(m_activity, result);
            LoginActivity.m_loggingIn = false;
        }
    }
}
