package kd.bos.assistant.ui.panel.conversation.message;

/**
 * @see CodeTextField
 * @see CodeTextContainer
 */
public interface DynamicEditorPanel {
    //增量追加
    void addText(String text);
    //直接覆写
    void updateText(String text);
}
