/*
 * Stand-in for the DCloud uni-app mini-program SDK (a host program that is not rebuilt here): it
 * keeps what the app asks of it (which mini-program page was opened, which activity started in
 * its task, which package was released) so that the app code runs and tests can read it.
 */
package io.dcloud.feature.sdk.Interface;

public interface IMenuButtonClickCallBack {
    void onClick(String appId, String buttonId);
}
