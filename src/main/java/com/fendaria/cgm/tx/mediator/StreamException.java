package com.fendaria.cgm.tx.mediator;

/** Failed to assemble the packets into a stream. */
final class StreamException extends Exception {
    /**
     * The assembler argument is not stored; only the message is kept.
     */
    public StreamException(PacketStreamAssembler assembler, String msg) {
        super(msg);
    }
}
