// Stand-in for the Agora RTC SDK, whose native engine and servers cannot be had here: no audio is captured or
// played; calls check their arguments as the engine does, succeed and fire the callbacks the engine fires (see README).
package io.agora.rtc;

/** Volume of the audio effects (none are played here). */
public interface IAudioEffectManager {
    /** 0.0 to 100.0; returns -2 outside that range. */
    int setEffectsVolume(double volume);
}
