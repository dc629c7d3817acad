/*
 * First step of pairing a transmitter by serial number. The negative button opens manual entry,
 * and the positive one starts the barcode scanner for a result. A successful scan stores the
 * scanned value as the transmitter ID, opens the trend screen and closes this one.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.presentation.model.DexTransmitterId;

public class TransmitterSnScanActivity extends Activity {

  // onCreate
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transmitter_photo_or_entry);
  }

  public void onClickNegative(View view) {
    startActivity(new Intent(this, TransmitterSnEntryActivity.class));
  }

  public void onClickPositive(View view) {
    Intent intent = new Intent(this, ScanBarcodeActivity.class);
    // The scanner layout's resource ID is used as the request code that onActivityResult checks.
    startActivityForResult(intent, R.layout.activity_barcode_scanner);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == R.layout.activity_barcode_scanner && resultCode == RESULT_OK) {
      // Only a RESULT_OK reply whose RESULT flag is true is used; any other reply leaves this
      // screen open.
      boolean successfulScan = intent.getBooleanExtra("RESULT", false);
      if (successfulScan) {
        String serialNumber = intent.getStringExtra("BARCODE");
        DexTransmitterId transmitterId = new DexTransmitterId(serialNumber);
        ActivitiesConnections.instance().getCgmPresentationExtension().setTransmitterId(transmitterId);
        startActivity(new Intent(this, TrendActivity.class));
        finish();
      }
    }
  }

}
