/*
 * Single-method callback that receives a String for a tapped button.
 */
package com.sydania.unity;

public interface AlertViewCallback {
    void onButtonTapped(String button);
}
