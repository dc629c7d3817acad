/*
 * Confirmation screen for ending a sensor session. From it the user can open the insertion video
 * when online, see removal help, cancel, or stop the session. Stopping passes the current
 * app-clock time in seconds to the presentation extension and then closes the screen; cancel and
 * back only close it.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.alertdialogs.FixedAlertDialogCreator;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.AppClock;

public class StopSensorActivity extends Activity {

  // onCreate
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stop_sensor);
  }

  public void onClickHelpTipInsertion(View view) {
      callLinkForSensorInsertionVideo();
  }

  public void onClickHelpTipRemoval(View view) {
    FixedAlertDialogCreator.showSensorRemovalHelp(this);
  }

  public void onClickCancel(View view) {
    finish();
  }

  public void onClickStopSession(View view) {
    stopSensorSession();
  }

  /**
   * Without a connection, a red toast is shown instead of opening the video screen.
   */
  private void callLinkForSensorInsertionVideo() {
    if (isNetworkAvailable()) {
        startActivity(new Intent(this, VideoViewActivity.class));
    } else {
        new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
    }
  }

  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // A network that is still connecting counts as available.
    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
      return true;
    }
    return false;
  }

  /**
   * The stop call runs before finish, so the session ends with the time taken at the moment of the
   * tap.
   */
  private void stopSensorSession() {
    ActivitiesConnections.instance().getCgmPresentationExtension().stopSensor(new SystemTime(AppClock.currentTimeSeconds()));
    finish();
  }

  @Override
  public void onBackPressed() {
    finish();
  }
}
