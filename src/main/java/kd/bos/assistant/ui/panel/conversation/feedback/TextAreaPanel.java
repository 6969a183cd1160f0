/*
 * Wraps a placeholder-capable text area in a scroll pane and limits its text to textMaxLength
 * characters. Each added listener installs a ComponentValidator that shows a message while the
 * text is over the limit. It also installs a document listener that cuts over-long text back to
 * the limit and notifies the owner. The isAdjustingText flag ties the two together, so the change
 * events caused by that cut are recognized and not treated as user edits.
 */
package kd.bos.assistant.ui.panel.conversation.feedback;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.utils.ColorUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;

public class TextAreaPanel extends JBPanel<TextAreaPanel> implements Disposable {
    /**
     * The limit is applied to the String length, so a character outside the BMP, which takes two
     * chars, counts twice.
     */
    private int textMaxLength = 200;
    private FeedbackTextArea inputTextArea;
    /**
     * Set when a truncation is scheduled. It is cleared by the next change event that arrives with
     * text inside the limit.
     */
    private boolean isAdjustingText = false;

    public TextAreaPanel() {
        init();
        setBorder(null);
        setOpaque(false);

    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        add(getInputTextArea());

    }

    private JBScrollPane getInputTextArea() {
        // Creates an area of 4 rows and 20 columns; the scroll pane shows anything beyond that.
        inputTextArea = new FeedbackTextArea(4, 20);
        inputTextArea.setLineWrap(true);
        inputTextArea.setPlaceholder(LocaleManager.get("feedback.inputArea.tip"));
        inputTextArea.setBorder(BorderFactory.createLineBorder(ColorUtils.getDisabledTextColor()));

        return new JBScrollPane(inputTextArea);
    }

    public String getInputText() {
        return inputTextArea.getText();
    }


    public void addInputChangeListener(Runnable listener) {
        inputTextArea.getDocument().addDocumentListener(createDocumentListener(listener));
    }

    @Override
    public void dispose() {

    }

    public class FeedbackTextArea extends JTextArea {
        private String placeholder;

        /**
         * This constructor skips the font and wrapping setup done by the rows-and-columns
         * constructor.
         */
        public FeedbackTextArea(String placeholder) {
            this.placeholder = placeholder;
        }

        public FeedbackTextArea(int rows, int columns) {
            super(rows, columns);
            setFont(JBUI.Fonts.create(Constant.FONT_FAMILY, 12));
            enableInputMethods(true);
            requestFocusInWindow();
            setFocusable(true);
            setLineWrap(true);
            setWrapStyleWord(true);
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        /**
         * The placeholder is drawn only when it is not blank and the text is empty. It sits at the
         * left inset, with its baseline at the top inset plus the font's maximum ascent, so it
         * lines up with the first line of text.
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (!TextUtils.isBlank(placeholder) && (getText() == null || getText().length() == 0)) {
                Graphics2D graphics2D = (Graphics2D) g;
                graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics2D.setColor(ColorUtils.getDisabledTextColor());
                graphics2D.drawString(placeholder, getInsets().left, getInsets().top + graphics2D.getFontMetrics().getMaxAscent());
            }
        }
    }

    /**
     * Each call installs a new validator on this panel. The validator also runs the listener, so
     * the owner is notified on every revalidation as well as on ordinary edits. The validator
     * reports no problem when the text is empty or within the limit. For example, 200 characters
     * passes, while 201 shows the text.length message.
     */
    private DocumentListener createDocumentListener(Runnable listener) {
        new ComponentValidator(this)
                .withValidator(() -> {
                    String text = getInputText();
                    listener.run();

                    if (StringUtil.isEmpty(text) || text.length() <= textMaxLength) {
                        return null;
                    } else {
                        return new ValidationInfo(LocaleManager.get("text.length"), this);
                    }
                })
                .installOn(this);

        return new DocumentAdapter() {
            protected void textChanged(@NotNull DocumentEvent e) {
                String text = getInputText();
                // During a truncation, setText first removes all the text. This empty intermediate
                // event is skipped so the owner does not see a cleared field.
                if (isAdjustingText && StringUtils.isBlank(text)) {
                    return;
                }

                // Over the limit: cut the text back and wait for the resulting change event
                if (text.length() > textMaxLength) {
                    isAdjustingText = true;
                    String finalText = text.substring(0, textMaxLength);
                    // The document cannot be changed from inside its own listener, so the
                    // shortened text is applied later on the event thread. For example, pasting
                    // 250 characters schedules the first 200, and revalidation then shows the
                    // over-limit message.
                    SwingUtilities.invokeLater(() -> {
                        inputTextArea.setText(finalText);
                    });
                    ComponentValidator.getInstance(TextAreaPanel.this).ifPresent(ComponentValidator::revalidate);
                } else {
                    // The insert event from the truncation skips revalidation, so the over-limit
                    // message stays visible after the text is shortened. That event then clears
                    // the flag and notifies the owner.
                    if (!isAdjustingText) {
                        ComponentValidator.getInstance(TextAreaPanel.this).ifPresent(ComponentValidator::revalidate);
                    }
                    isAdjustingText = false;
                    listener.run();
                }
            }
        };
    }

}
