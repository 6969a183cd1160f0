/*
 * Renders each slash-command list entry as a new two-level panel, with the command text on the
 * left and its description on the right. Background and command colour follow the list's selection
 * state. The description is always gray. The command text turns gray whenever
 * PluginUtils.isLatest() returns false.
 */
package kd.bos.assistant.ui.panel.conversation.footer;

import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import kd.bos.assistant.bean.SlashCommandItem;
import kd.bos.assistant.utils.PluginUtils;

import org.apache.http.util.TextUtils;

public class SlashCommandListCellRenderer implements ListCellRenderer<SlashCommandItem> {
    @Override
    public Component getListCellRendererComponent(JList<? extends SlashCommandItem> list, SlashCommandItem value, int index, boolean isSelected, boolean cellHasFocus) {
        // A fresh component tree is built on every call, so no state carries over between cells or
        // repaints.
        JBPanel panItem = new JBPanel();
        panItem.setLayout(new BorderLayout());
        panItem.setBorder(JBUI.Borders.empty(0, 8));

        JBPanel panContent = new JBPanel();
        panContent.setLayout(new BorderLayout());
        panContent.setBorder(JBUI.Borders.empty(4, 8));

        JBLabel commandLabel = new JBLabel(value != null ? value.getCommandText() : "");
        JBLabel descLabel = new JBLabel(value != null ? value.getDescription() : "");

        panItem.add(panContent);
        // Labels are attached only when the item has a non-empty command; a null value or an empty
        // command yields just the padded empty panel.
        if (value != null && !TextUtils.isEmpty(value.getCommand())) {
            descLabel.setText(value != null ? value.getDescription() : "");
            panContent.add(commandLabel, BorderLayout.WEST);
            panContent.add(descLabel, BorderLayout.EAST);
        }

        // Only the content panel's background and the command colour depend on selection; the
        // description stays gray either way.
        if (isSelected) {
            panContent.setBackground(list.getSelectionBackground());
            commandLabel.setForeground(list.getSelectionForeground());
            descLabel.setForeground(JBColor.GRAY);
        } else {
            panContent.setBackground(list.getBackground());
            commandLabel.setForeground(list.getForeground());
            descLabel.setForeground(JBColor.GRAY);
        }
        // This runs after the selection colouring, so it overrides the selected foreground as
        // well.
        if (!PluginUtils.isLatest()) {
            commandLabel.setForeground(JBColor.GRAY);
        }
        return panItem;
    }
}
