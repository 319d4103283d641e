/*
 * Stand-in for the vivo push SDK, which no registry serves: an unconfigured service; the device
 * counts as unsupported, so no registration id or message ever arrives.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
