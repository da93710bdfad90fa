// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.commons.models;

/** A message of the list. getType() is a MessageType ordinal, as the app builds its messages. */
public interface IMessage {

    enum MessageType {
        EVENT, SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE, RECEIVE_IMAGE
    }

    enum MessageStatus {
        SEND_SUCCEED
    }

    int getType();

    IUser getFromUser();

    String getText();

    String getMediaFilePath();
}
