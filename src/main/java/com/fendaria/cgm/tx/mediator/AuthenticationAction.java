package com.fendaria.cgm.tx.mediator;

import com.fendaria.cgm.tx.backfill.AuthChallengeResponse;
import com.fendaria.cgm.tx.backfill.CommandResult;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Proves that the app and the transmitter hold the same key, on the authentication
 * characteristic, each write followed by a read: the app sends a random token (opcode 1), reads the
 * token's hash and a challenge (AuthChallengeResponse), checks the hash, sends the challenge's hash
 * (opcode 4) and reads whether the transmitter accepts (CommandResult). A hash is the first 8 bytes
 * of AES-128 over the 8 bytes twice, keyed with the 16-character key. The primary key is tried
 * first, then the secondary; without a primary key the transmitter's default key is used (its ID
 * padded with '0' to 16 characters). When the primary key was not the one, a new key is made for
 * AuthenticationExchangeAction to hand over.
 */
final class AuthenticationAction extends ConnectAction {
    static final byte OPCODE_AUTH_REQUEST = 1;
    static final byte OPCODE_AUTH_CHALLENGE_REPLY = 4;

    private final ConnectSession m_data;
    private final RandomSource m_random;
    private final byte[] m_token = new byte[8];
    /** The key the transmitter proved it holds; null until its challenge arrived. */
    private String m_key = null;

    AuthenticationAction(final ConnectSession data, final RandomSource random) {
        m_data = data;
        m_random = random;
    }

    /** First 8 bytes of AES-128 (key: the key's ASCII, zero padded) over data repeated to 16 bytes. */
    static byte[] hash(final String key, final byte[] data) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.US_ASCII), 16), "AES"));
            byte[] block = Arrays.copyOf(data, 16);
            System.arraycopy(data, 0, block, 8, 8);
            return Arrays.copyOf(aes.doFinal(block), 8);
        } catch (GeneralSecurityException error) {
            throw new IllegalStateException(error);
        }
    }

    private static byte[] message(final byte opcode, final byte[] body) {
        byte[] message = new byte[body.length + 1];
        message[0] = opcode;
        System.arraycopy(body, 0, message, 1, body.length);
        return message;
    }

    @Override
    public final boolean isComplete() {
        return ConnectStep.AuthenticationEnd == m_data.getConnectStep();
    }

    @Override
    public final void onCharacteristicWrite(final BleLink ble, final GattCharacteristic characteristic,
                                            final byte[] value, final int status) {
        ble.read(GattCharacteristic.Authentication);
    }

    @Override
    public final void onCharacteristicRead(final BleLink ble, final GattCharacteristic characteristic,
                                           final byte[] value, final int status) {
        if (m_key == null) {
            AuthChallengeResponse challenge = new AuthChallengeResponse(value);
            String defaultKey = (m_data.getTransmitterId() + "0000000000000000").substring(0, 16);
            for (String key : new String[] { m_data.m_primaryKey != null ? m_data.m_primaryKey : defaultKey, m_data.m_secondaryKey }) {
                if (m_key == null && key != null && Arrays.equals(hash(key, m_token), challenge.getHash())) {
                    m_key = key;
                }
            }
            if (m_key == null) {
                m_data.fail("Transmitter does not hold the app's key");
                return;
            }
            ble.write(GattCharacteristic.Authentication, message(OPCODE_AUTH_CHALLENGE_REPLY, hash(m_key, challenge.getChallenge())));
        } else if (!new CommandResult(value).isSuccess()) {
            m_data.fail("Transmitter refused the authentication");
        } else {
            if (!m_key.equals(m_data.m_primaryKey)) {
                byte[] newKey = new byte[8];
                m_random.nextBytes(newKey);
                m_data.m_newKey = String.format("%016X", new BigInteger(1, newKey));
                m_data.m_secondaryKey = m_key;
            }
            m_data.setConnectStep(ConnectStep.AuthenticationEnd);
        }
    }

    @Override
    public final void start(final BleLink ble) {
        m_data.setConnectStep(ConnectStep.AuthenticationStart);
        m_random.nextBytes(m_token);
        ble.write(GattCharacteristic.Authentication, message(OPCODE_AUTH_REQUEST, m_token));
    }
}
