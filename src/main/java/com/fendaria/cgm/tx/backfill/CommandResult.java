/*
 * Reads the first three bytes of a reply as opcode, request code and status; success is true only
 * when the status byte is exactly 1.
 */
package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CommandResult
{
    private final byte m_opcode;
    private final byte m_requestCode;
    private final boolean m_success;

    public CommandResult(byte[] bytes)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        m_opcode = buffer.get();
        m_requestCode = buffer.get();
        m_success = 1 == buffer.get();
    }

    public final boolean isSuccess()
    {
        return m_success;
    }
}
