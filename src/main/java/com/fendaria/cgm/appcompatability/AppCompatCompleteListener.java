/*
 * Single callback used to signal that a server call has finished.
 */
package com.fendaria.cgm.appcompatability;

public interface AppCompatCompleteListener {
    public void serverCallFinished();
}
