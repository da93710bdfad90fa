package com.cyremex.weareouting.util;

/**
 * IM commands the chat screens send (third header byte).
 * Commands the server sends back, as ChartActivity/VideoStreamActivity read them:
 * 6 login answer, 9 user joined the group, 10 user left the group, 11 chat message (a forwarded
 * COMMAND_CHAT_REQ), 12 chat answer (e.g. receiver offline), 18 online users, 20 stored messages.
 */
public enum Command {
    COMMAND_LOGIN_REQ(5),
    COMMAND_CHAT_REQ(11),
    COMMAND_HEARTBEAT_REQ(13),
    COMMAND_CLOSE_REQ(14),
    COMMAND_GET_USER_REQ(17),
    COMMAND_GET_MESSAGE_REQ(19);

    private final int number;

    Command(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
