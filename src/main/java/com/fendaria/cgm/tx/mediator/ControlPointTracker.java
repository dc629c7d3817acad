package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.logger.ByteFormatter;

/** Class to control the control point ordering of command and response. */
final class ControlPointTracker {
    /** Payload data used by response processing. */
    private byte[] payload;

    /**
     * Only callbacks for this characteristic advance the step; it is compared by reference.
     */
    private final GattCharacteristic expectedCharacteristic;
    private final ConnectSession connectSession;
    private final PayloadSink sink;
    private ConnectStep writeStep = null;
    private ConnectStep notifyStep = null;
    private boolean writeDone = false;
    private boolean notifyDone = false;
    private boolean active = false;

    /** Create a new control point tracker for the expected connect step messages. */
    public ControlPointTracker(final GattCharacteristic characteristic,
        final ConnectSession connectSession, final PayloadSink sink) {
        this.expectedCharacteristic = characteristic;
        this.connectSession = connectSession;
        this.sink = sink;
    }

    /** Activate the control point to wait on responses. */
    public final void activate(final ConnectStep writeStep, final ConnectStep notifyStep) {
        // Rearming clears both flags, so a write or notify left over from an earlier exchange does
        // not count.
        active = true;
        writeDone = false;
        notifyDone = false;
        this.writeStep = writeStep;
        this.notifyStep = notifyStep;
    }

    /**
     * Notification received.  Connect step is ready to finalize response and can also proceed to
     * the next step
     */
    public final void onNotify(final GattCharacteristic characteristic, final byte[] value) {
        // Callbacks outside an active exchange are only logged as session warnings.
        if (!active) {
            connectSession.addWarning("Control Point not active"
                    + " for indicate/notify: " + characteristic
                    + " payload: "
                    + ByteFormatter.toHexWithLength(value));
            return;
        }

        if (characteristic != expectedCharacteristic) {
            return;
        }

        connectSession.setConnectStep(notifyStep);
        notifyDone = true;
        // Only the latest notification payload is kept; it is the one delivered.
        payload = value;
    }

    /**
     * New value was written.  Connect step is ready to proceed to the next step.
     */
    public final void onWrite(final GattCharacteristic characteristic, final byte[] value, int status) {

        if (!active) {
            connectSession.addWarning("Control Point not active"
                    + " for write: " + characteristic
                    + " payload= " + ByteFormatter.toHexWithLength(value)
                    + " status=" + status);
            return;
        }

        if (characteristic != expectedCharacteristic) {
            return;
        }

        connectSession.setConnectStep(writeStep);
        writeDone = true;
    }

    /** Control point write and notification was received.  Process response if both were
     * processed.
     */
    public final void tryComplete(final BleLink ble) {
        if (!active) {
            connectSession.addWarning("Not able to process");
            return;
        }

        // The write and the notify may arrive in either order; delivery waits until both have been
        // seen.
        final boolean isComplete = writeDone && notifyDone;
        if (!isComplete) {
            return;
        }

        // The tracker is disarmed before delivery, so a sink that calls activate() for the next
        // exchange is not undone afterwards. The payload itself is not cleared.
        active = false;
        writeDone = false;
        notifyDone = false;

        sink.deliver(ble, payload);
    }
}
