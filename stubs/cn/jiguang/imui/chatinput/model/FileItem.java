// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.chatinput.model;

/** A picked file; this ChatInputView has no file picker, so none is ever sent. */
public class FileItem {
}
