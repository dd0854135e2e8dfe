/*
 * Listener for load results, tapped phone numbers and opened pages.
 */
package com.fennera.call.sdk;

public interface iCallAdCallback {
    void onLoadedAdInfo(boolean isSuccess, String message);

    void onAdClicked(String tel);

    void onDetailPage();
}
