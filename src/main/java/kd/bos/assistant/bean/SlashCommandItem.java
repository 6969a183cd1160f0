/*
 * Immutable description of one slash command: an identifier, the text put into the chat input and
 * a readable description.
 */
package kd.bos.assistant.bean;

/**
 * 快捷命令（/ 命令）
 */
public class SlashCommandItem {

    // 命令标识，如 comment_gen
    private String command;
    // 输入框中显示的命令文本，如 "/comments "
    private String commandText;
    // 命令描述
    private String description;

    public SlashCommandItem(String command, String commandText, String description) {
        this.command = command;
        this.commandText = commandText;
        this.description = description;
    }

    public String getCommand() {
        return command;
    }

    /**
     * This text may end with a space, so compare it after trimming.
     */
    public String getCommandText() {
        return commandText;
    }

    public String getDescription() {
        return description;
    }
}
