/*
 * Shows an icon label and a text label side by side with an 8px gap, both in the configured chat
 * font. A null or empty text gives an empty label.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.panels.HorizontalLayout;
import com.intellij.util.ui.JBUI;

import java.awt.Font;

import javax.swing.Icon;

import kd.bos.assistant.common.Constant;

import org.apache.http.util.TextUtils;

/**
 * 角色组件
 */
public class RoleComponent extends JBPanel {
    private Icon icon;
    private String text;

    public RoleComponent(Icon icon, String text) {
        this.icon = icon;
        this.text = text;
        initUI();
    }

    private void initUI() {
        this.setLayout(new HorizontalLayout(8));
        Font font = JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));
        JBLabel iconJbLabel = new JBLabel(icon);
        iconJbLabel.setFont(font);
        // TextUtils.isEmpty covers null as well as "", so the label never receives null.
        JBLabel textJbLabel = new JBLabel(!TextUtils.isEmpty(text) ? text : "");
        textJbLabel.setFont(font);
        add(iconJbLabel);
        add(textJbLabel);
        setBorder(JBUI.Borders.empty());
        setFont(font);
    }
}
