package com.bairuitech.anychat;

import android.content.Context;

/**
 * Stand-in for the AnyChat video SDK's sensor helper: plain, no sensor is read.
 */
public class AnyChatSensorHelper {

    public void InitSensor(Context context) {
    }

    public void DestroySensor() {
    }
}
