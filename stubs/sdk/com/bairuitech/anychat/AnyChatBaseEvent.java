package com.bairuitech.anychat;

/**
 * Stand-in for the AnyChat video SDK (native code and its video server can't be had here):
 * connection, login and room events.
 */
public interface AnyChatBaseEvent {
    void OnAnyChatConnectMessage(boolean bSuccess);

    void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode);

    void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode);

    void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId);

    void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter);

    void OnAnyChatLinkCloseMessage(int dwErrorCode);
}
