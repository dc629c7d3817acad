/*
 * Builds and shows non-cancelable dialogs for fixed alert types, and holds the helpers their
 * buttons call. createDialogForFixedAlert picks the content layout for the type, adds sensor
 * button wiring for sensor expiration or failure, adds an OK button when the type asks for one,
 * and logs the type name. The sensor buttons open an insertion video URL or a removal help dialog
 * chosen by transmitter id, then finish the activity. wipeAppData unpairs the first bonded
 * Bluetooth device whose name starts with a given prefix, then clears the named package's data
 * with the pm shell command.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexDialogBuilder;
import com.fendaria.cgm.activities.DexDialogBuilder.OnCustomLayout;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.WebUrlBuilder;
import com.fendaria.cgm.presentation.model.DexTransmitterId;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Set;

public class FixedAlertDialogCreator {

	
	/**
	 * Types whose hasAcknowledgeButton() is false get no positive button. DiskSpaceAlmostFull
	 * alone has its layout altered before the OK button is added; comparing names here matches the
	 * same enum constant.
	 */
	private static void addAcknowledgeButtonIfNeeded(DexDialogBuilder builder, AlertDialogType dialogType, final Runnable acknowledgeAlertHandler) {
        if (dialogType.hasAcknowledgeButton()) {
            if (dialogType.name().equals((AlertDialogType.DiskSpaceAlmostFull.name()))) {
                builder.alterDialogLayout();
            }
            builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
                public void onClick(View view) {
                    // Runs only when the user presses OK, and only for types whose
                    // hasAcknowledgeButton() is true. Some callers pass no handler.
                    if (acknowledgeAlertHandler != null) {
                        acknowledgeAlertHandler.run();
                    }
                }
            });
        }
	}


	/**
	 * Returns whatever showAlert returns, after the layout, the optional OK button, the
	 * non-cancelable flag and the logging text have been set. The logging text is the type name.
	 */
	public static Dialog createDialogForFixedAlert(final Activity activity, AlertDialogType dialogType, final Runnable acknowledgeAlertHandler) {
        DexDialogBuilder builder = new DexDialogBuilder(activity);
        setContentLayout(builder, dialogType, activity);
        addAcknowledgeButtonIfNeeded(builder, dialogType, acknowledgeAlertHandler);
        builder.setCancelable(false);
        builder.setLoggingText(dialogType.name());
        return builder.showAlert();
	}



    /**
     * The callback leaves the SQLError layout as inflated and does nothing with it.
     */
    private static OnCustomLayout getCallbackForSQLError() {
        return new OnCustomLayout() {
            @Override
            public void onLayout(ViewGroup contentLayout) {
            }            
        };
    }
	
    /**
     * Both buttons finish the host activity after their action. These views are looked up in the
     * dialog's content layout.
     */
    private static OnCustomLayout getCallbackForSensorExpiration(final Activity activity) {
        return new OnCustomLayout() {
            public void onLayout(final ViewGroup contentLayout) {
                View.OnClickListener videoRedirectWebDialog = new View.OnClickListener() {
                    public void onClick(View view) {
                        // Hides the dialog's content before handing off to the video.
                        contentLayout.findViewById(R.id.dialog_parent_layout).setVisibility(View.GONE);
                        showSensorInsertionVideo(activity);
                        activity.finish();
                    }
                };

                // Wired to the dismiss button below, so dismissing opens the removal help before
                // the activity finishes.
                View.OnClickListener clickHelpMenu = new View.OnClickListener() {
                    public void onClick(View view) {
                        showSensorRemovalHelp(activity);
                        activity.finish();
                    }
                };

                (contentLayout.findViewById(R.id.dismiss_layout_btn)).setOnClickListener(clickHelpMenu);
                (contentLayout.findViewById(R.id.button_sensor_error_how_to)).setOnClickListener(videoRedirectWebDialog);
            }
        };
	}

	/**
	 * Returns the first bonded device, in the set's iteration order, whose name starts with the
	 * prefix. Returns null when nothing is paired or no name matches.
	 */
	private static BluetoothDevice getFendariaBluetoothDevice(String peripheralDevicePrefix) {
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {
			for (BluetoothDevice bluetoothDevice : pairedDevices) {
				if (bluetoothDevice.getName().startsWith(peripheralDevicePrefix)) {
					return bluetoothDevice;
				}
			}
		}
		
		return null;
		
	}
	
	/**
	 * Only SensorExpiration and SensorFailed get button wiring. SQLError gets the empty callback,
	 * and every other type, TransmitterCompatibility included, gets just its layout id.
	 */
	private static void setContentLayout(DexDialogBuilder builder, AlertDialogType dialogType, Activity activity) {
	    switch(dialogType) {
	        case SensorExpiration:
	        case SensorFailed: 
	            builder.setContentLayout(dialogType.getLayoutID(), getCallbackForSensorExpiration(activity));
	            break;
	        case SQLError:
	            builder.setContentLayout(dialogType.getLayoutID(), getCallbackForSQLError());
	            break;
	        case TransmitterCompatibility:
	            builder.setContentLayout(dialogType.getLayoutID());
	            break;
	        default:
	            builder.setContentLayout(dialogType.getLayoutID());
	            break;
	    }
	}

    static void showSensorInsertionVideo(Activity activity) {
        // The URL is the string resource with WebUrlBuilder's localized suffix appended. If no app
        // handles ACTION_VIEW for it, startActivity throws ActivityNotFoundException.
        String url = activity.getString(R.string.sensor_insertion_video_url);
        url += WebUrlBuilder.getLocalizedUrl(TheApplicationContext.getApplicationContext());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Uses the archer removal layout when the current transmitter id reports
     * isTransmitterIdArcher, otherwise the standard one. The dialog shows a dismiss button and
     * logs the sensor_failed_help1 text.
     */
    public static void showSensorRemovalHelp(Activity activity) {
        DexDialogBuilder builder = new DexDialogBuilder(activity);
        DexTransmitterId transmitterId = ActivitiesConnections.instance().getCgmPresentationExtension().getTransmitterInfo().getTransmitterId();
        if (transmitterId.isTransmitterIdArcher()) {
            builder.setContentLayout(R.layout.dialog_stop_sensor_removal_archer);   
        } else {
            builder.setContentLayout(R.layout.dialog_stop_sensor_removal);
        }

        builder.setDismissButtonVisibility(true).setLoggingText(activity.getString(R.string.sensor_failed_help1)).show();

    }
	
    private static void unpairDevice(BluetoothDevice device) {
        // A null device, as returned when no paired device matched, is skipped without error.
        if (device != null) {
            try {
                TechSupportLogger.logDialogDisappearing("Unpairing transmitter", 0L);        
                // removeBond is found and invoked by reflection with no arguments; any failure,
                // including a missing method, is rethrown as an unchecked exception.
                Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

	/**
	 * Unpairing runs first, then pm clear runs for the given package. exec only starts the process
	 * and does not wait for it; an IOException while starting it is rethrown unchecked.
	 */
	static void wipeAppData(String peripheralDevicePrefix, String applicationId) {
		BluetoothDevice fendariaBluetoothDevice = getFendariaBluetoothDevice(peripheralDevicePrefix);
        unpairDevice(fendariaBluetoothDevice);
        try {
        	Runtime.getRuntime().exec("pm clear " + applicationId);	
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
