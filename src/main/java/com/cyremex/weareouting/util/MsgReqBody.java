package com.cyremex.weareouting.util;

/**
 * Body of a chat message (COMMAND_CHAT_REQ), sent as JSON.
 * chatType: 1 group, 2 private; msgType: 0 text, 1 image.
 */
public class MsgReqBody {
    private String id;
    private String from;
    private String to;
    private int msgType;
    private int chatType;
    private String content;
    private String group_id;
    private int cmd;
    private long createTime;

    public MsgReqBody(String id, String from, String to, int msgType, int chatType, String content,
                      String group_id, int cmd, long createTime) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.msgType = msgType;
        this.chatType = chatType;
        this.content = content;
        this.group_id = group_id;
        this.cmd = cmd;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getChatType() {
        return chatType;
    }

    public String getContent() {
        return content;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getCmd() {
        return cmd;
    }

    public long getCreateTime() {
        return createTime;
    }
}
