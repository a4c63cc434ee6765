package com.bairuitech.anychat;

/**
 * Stand-in for the AnyChat video SDK: recording and snapshot events.
 */
public interface AnyChatRecordEvent {
    void OnAnyChatRecordEvent(int dwUserId, int dwRecordType, String fileName, int dwElapse, int dwFlags, int dwParam, String userStr);

    void OnAnyChatSnapShotEvent(int dwUserId, int dwErrorCode, String fileName, int dwFlags, int dwParam, String userStr);
}
