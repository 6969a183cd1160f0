/*
 * Pairs a tip label with the bounded text area in one vertical column. Both the text and change
 * notifications pass straight through to the TextAreaPanel inside it.
 */
package kd.bos.assistant.ui.panel.conversation.feedback;

import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kd.bos.assistant.manager.LocaleManager;

public class FeedbackTextPanel extends JBPanel<FeedbackTextPanel> {

    private TextAreaPanel inputTextArea;

    public FeedbackTextPanel() {
        inputTextArea = new TextAreaPanel();
        init();

    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // Adds 15px of padding on the left and 20px on the right; the top and bottom have none.
        setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 20));
        setOpaque(false);
        add(getTip());
        add(inputTextArea);
    }

    private JPanel getTip() {
        JPanel tipPanel = new JBPanel(new BorderLayout());
        JLabel tip = new JLabel(LocaleManager.get("feedback.dialog.tip"));
        // BEFORE_LINE_BEGINS puts the tip at the start of the line, which is the left side in
        // left-to-right layouts.
        tipPanel.add(tip, BorderLayout.BEFORE_LINE_BEGINS);
        return tipPanel;
    }

    public String getInputText() {
        return inputTextArea.getInputText();
    }

    public void addInputChangeListener(Runnable listener) {
        inputTextArea.addInputChangeListener(listener);
    }


}
