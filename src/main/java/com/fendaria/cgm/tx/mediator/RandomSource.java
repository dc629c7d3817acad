package com.fendaria.cgm.tx.mediator;

/** Source of random bytes for the authentication with the transmitter. */
interface RandomSource {

    /** Fill the array with random bytes. */
    void nextBytes(final byte[] bytes);
}
