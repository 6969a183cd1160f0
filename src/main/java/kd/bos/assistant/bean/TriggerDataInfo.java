/*
 * Carries what triggered a question: message id, command, input text and editor snapshot, plus a
 * chat session id. QARequest reads its command and input when printed.
 */
package kd.bos.assistant.bean;

public class TriggerDataInfo {

    private String chatSessionId;

    private String messageId;
    private String command;
    private String input;
    private EditorFileInfo editorFileInfo;

    /**
     * Leaves chatSessionId null; setChatSessionId can fill it later. As the only setter, it leaves
     * the other fields fixed after construction.
     */
    public TriggerDataInfo(String messageId, String command, String input, EditorFileInfo editorFileInfo) {
        this.messageId = messageId;
        this.command = command;
        this.input = input;
        this.editorFileInfo = editorFileInfo;
    }

    public TriggerDataInfo(String chatSessionId, String messageId, String command, String input, EditorFileInfo editorFileInfo) {
        this.chatSessionId = chatSessionId;
        this.messageId = messageId;
        this.command = command;
        this.input = input;
        this.editorFileInfo = editorFileInfo;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getCommand() {
        return command;
    }

    public String getInput() {
        return input;
    }

    public EditorFileInfo getEditorFileInfo() {
        return editorFileInfo;
    }
}
