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

    /**
     * Splits a group message's content "text|name|avatar" on its last two pipes, so a pipe typed in
     * the text stays in the text. Content with fewer pipes is split on each.
     */
    public static String[] splitGroupContent(String content) {
        int last = content.lastIndexOf('|');
        int prev = last > 0 ? content.lastIndexOf('|', last - 1) : -1;
        if (prev < 0) {
            return content.split("\\|");
        }
        return new String[]{content.substring(0, prev), content.substring(prev + 1, last), content.substring(last + 1)};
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
