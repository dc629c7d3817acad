package com.fendaria.cgm.tx.mediator;

import java.security.SecureRandom;

/** Random source with SecureRandom as the source. */
final class SecureRandomSource implements RandomSource {

    /** Uses SecureRandom internally. */
    private final SecureRandom random = new SecureRandom();

    /** {@inheritDoc} */
    @Override
    public final void nextBytes(final byte[] bytes) {
        // Fills the whole array in place; a zero-length array is left unchanged.
        random.nextBytes(bytes);
    }
}
