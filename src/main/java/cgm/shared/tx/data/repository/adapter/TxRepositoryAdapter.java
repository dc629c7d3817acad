package cgm.shared.tx.data.repository.adapter;

import com.fendaria.cgm.logging.BluetoothLog;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.settings.CgmRepository;

/**
 * The transmitter mediator's port to the repository: its Bluetooth events are stored as
 * Bluetooth event records.
 */
public final class TxRepositoryAdapter implements BluetoothLog {
    private final CgmRepository m_repository;

    public TxRepositoryAdapter(final CgmRepository repository) {
        m_repository = repository;
    }

    @Override
    public void log(final BluetoothEventRecord record) {
        m_repository.writeBluetoothEventRecord(record);
    }
}
