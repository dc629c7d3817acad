package com.fendaria.cgm.tx.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.fendaria.cgm.model.TransmitterId;

/**
 * LE scan for one transmitter. A transmitter advertises the name "Fendaria" followed by the last
 * two characters of its ID, and its hardware id as the first byte of its manufacturer data
 * (company 0xFFFF). Hardware ids below 2 are an older generation this app does not work with.
 */
final class TransmitterScanner extends ScanCallback {
    private static final String NAME_PREFIX = "Fendaria";
    private static final int MANUFACTURER_ID = 0xFFFF;
    private static final int MIN_HARDWARE_ID = 2;

    private final BluetoothAdapter m_adapter;
    private final TransmitterId m_transmitterId;
    private final TransmitterScanListener m_listener;
    private final String m_name;

    TransmitterScanner(final BluetoothAdapter adapter, final TransmitterId transmitterId,
                       final TransmitterScanListener listener) {
        m_adapter = adapter;
        m_transmitterId = transmitterId;
        m_listener = listener;
        String id = transmitterId.toString();
        m_name = NAME_PREFIX + id.substring(id.length() - 2);
    }

    /** Start scanning; every advertisement of the transmitter is reported until stop(). */
    final void start() {
        BluetoothLeScanner scanner = m_adapter.getBluetoothLeScanner();
        if (scanner == null) {
            m_listener.scanFailed("No LE scanner: Bluetooth is off");
            return;
        }
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), this);
    }

    final void stop() {
        BluetoothLeScanner scanner = m_adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(this);
        }
    }

    @Override
    public final void onScanResult(final int callbackType, final ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null || !m_name.equals(record.getDeviceName())) {
            return;
        }

        byte[] data = record.getManufacturerSpecificData(MANUFACTURER_ID);
        int uhid = (data == null || data.length == 0) ? 0 : data[0] & 0xFF;
        if (uhid < MIN_HARDWARE_ID) {
            m_listener.scanDetectedIncompatible(m_transmitterId, result.getDevice(), uhid);
        } else {
            m_listener.scanResult(m_transmitterId, result.getDevice());
        }
    }

    @Override
    public final void onScanFailed(final int errorCode) {
        m_listener.scanFailed("LE scan failed: " + errorCode);
    }
}
