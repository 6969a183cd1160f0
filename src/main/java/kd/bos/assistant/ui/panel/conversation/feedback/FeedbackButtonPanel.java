/*
 * Lays out a centred submit and cancel button pair. The submit button starts disabled, and its
 * owner turns it on through getSubmitButton. Clicks on either button are passed to plain Runnable
 * callbacks.
 */
package kd.bos.assistant.ui.panel.conversation.feedback;

import com.intellij.ui.components.JBPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class FeedbackButtonPanel extends JBPanel<FeedbackButtonPanel> {

    private JButton submitButton;
    private JButton cancelButton;

    public FeedbackButtonPanel(String submitButtonName, String cancelButtonName) {
        this.submitButton = new JButton(submitButtonName);
        this.cancelButton = new JButton(cancelButtonName);
        init();

    }

    private void init() {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        // The empty borders give 5px on the inner side of each button, which spaces the pair
        // apart.
        submitButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        cancelButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // Stays disabled until the owner enables it, so a submission cannot start before any input
        // exists.
        submitButton.setEnabled(false);
        submitButton.setBorderPainted(true);
        cancelButton.setBorderPainted(true);
        add(submitButton);
        add(cancelButton);
    }

    public JButton getSubmitButton() {
        return submitButton;
    }

    /**
     * The click event is dropped and only the callback runs. Each call adds another listener
     * instead of replacing an earlier one.
     */
    public void addCloseListener(Runnable listen) {
        cancelButton.addActionListener(e -> listen.run());
    }

    /**
     * Like addCloseListener, each call stacks one more listener on the submit button.
     */
    public void addSubmitListener(Runnable listener) {
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.run();
            }
        });
    }


}
