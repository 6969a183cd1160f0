/*
 * Panel that stacks its children vertically with no gaps between them.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.JBPanel;

public class MessageComponent extends JBPanel<MessageComponent> {
    public MessageComponent() {
        setLayout(new VerticalFlowLayout(0,0));
    }
}
