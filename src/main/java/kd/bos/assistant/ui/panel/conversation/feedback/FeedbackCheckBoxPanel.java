/*
 * Shows four feedback checkboxes in a 2×2 grid and maps each box's localized label to a type
 * value. getType looks up that value by the box's displayed text. The map is filled before the
 * boxes are created, so any box text can be resolved as soon as the panel exists.
 */
package kd.bos.assistant.ui.panel.conversation.feedback;

import com.intellij.ui.components.JBPanel;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

import kd.bos.assistant.manager.LocaleManager;

public class FeedbackCheckBoxPanel extends JBPanel<FeedbackCheckBoxPanel> {
    /**
     * Fixed at four entries. The grid, the loops and the four label keys all assume this count.
     */
    private JCheckBox[] checkBoxes = new JCheckBox[4];
    private Map<String, String> types;

    public FeedbackCheckBoxPanel() {
        // The grid has two rows and two columns, with 8px between columns and no gap between rows.
        setLayout(new GridLayout(2, 2, 8, 0));
        setBorder(BorderFactory.createEmptyBorder(12, 15, 12, 15));
        init();

    }

    private void init() {
        createCheckBoxes();
        addToPanel();
    }

    private void createCheckBoxes() {
        // Keys are the localized label texts and values are the type values. If two labels
        // localize to the same text, the later put overwrites the earlier one, leaving a single
        // entry for both.
        types = new HashMap<>(4);
        addTypes();
        checkBoxes[0] = new JCheckBox(LocaleManager.get("feedback.checkbox.text1"));
        checkBoxes[1] = new JCheckBox(LocaleManager.get("feedback.checkbox.text2"));
        checkBoxes[2] = new JCheckBox(LocaleManager.get("feedback.checkbox.text3"));
        checkBoxes[3] = new JCheckBox(LocaleManager.get("feedback.checkbox.text4"));

    }

    private void addTypes() {
        types.put(LocaleManager.get("feedback.checkbox.text1"), LocaleManager.get("feedback.checkbox.type1"));
        types.put(LocaleManager.get("feedback.checkbox.text2"), LocaleManager.get("feedback.checkbox.type2"));
        types.put(LocaleManager.get("feedback.checkbox.text3"), LocaleManager.get("feedback.checkbox.type3"));
        types.put(LocaleManager.get("feedback.checkbox.text4"), LocaleManager.get("feedback.checkbox.type4"));

    }

    private void addToPanel() {
        for (JCheckBox jCheckBox : checkBoxes) {
            add(jCheckBox);
        }

    }

    /**
     * Adds one listener to every box, so the callback runs on each toggle, whether the box is
     * checked or unchecked.
     */
    public void addCheckBoxesListener(Runnable listener) {

        for (JCheckBox checkBox : checkBoxes) {
            checkBox.addActionListener(e -> listener.run());
        }
    }


    public JCheckBox[] getCheckBoxes() {
        return checkBoxes;
    }


    /**
     * Expects a checkbox's current text. It returns null for any text that is not one of the four
     * labels used when the map was filled.
     */
    public String getType(String typeKey) {
        return types.get(typeKey);
    }
}
