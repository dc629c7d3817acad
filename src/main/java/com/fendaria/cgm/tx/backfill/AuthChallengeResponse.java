/*
 * Splits a reply into one opcode byte, an 8-byte hash and an 8-byte challenge, read in that order;
 * input shorter than 17 bytes makes the constructor throw BufferUnderflowException.
 */
package com.fendaria.cgm.tx.backfill;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AuthChallengeResponse
{
    final byte[] m_challenge;
    final byte[] m_hash;
    final byte m_opcode;

    public AuthChallengeResponse(byte[] bytes)
    {
        m_hash = new byte[8];
        m_challenge = new byte[8];

        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        m_opcode = buffer.get();
        buffer.get(m_hash);
        buffer.get(m_challenge);
    }

    public final byte[] getChallenge()
    {
        return m_challenge;
    }

    public final byte[] getHash()
    {
        return m_hash;
    }
}
