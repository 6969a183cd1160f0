/*
 * Clickable card that shows an icon, a title and a description, and when enabled starts a code
 * chat in the tool window on click. The title decides which command is sent: it is compared with
 * the localized names for code optimize and code explain, and any other title sends the normal
 * command, with the description as content. A disabled card shows a text cursor, a coming-soon
 * tooltip and a gray overlay, and ignores clicks.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.Icon;

import kd.bos.assistant.bean.TriggerDataInfo;
import kd.bos.assistant.common.Constant;
import kd.bos.assistant.manager.CodeCommandManager;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;
import kd.bos.assistant.utils.DocumentUtils;

public class LinkPanel extends JBPanel<LinkPanel> {

    private Project project;
    /**
     * Light and dark variants, used to fill the whole card in paintComponent.
     */
    private JBColor bgColor = new JBColor(new Color(255, 255, 255),new Color(52, 54, 56));
    private Icon icon;
    private String title;
    private String des;
    private boolean isDisabled;

    public LinkPanel(Icon icon, String title, String des,boolean isDisabled,Project project) {
        this.icon=icon;
        this.title=title;
        this.des=des;
        this.isDisabled=isDisabled;
        this.project=project;
        init();
        // Entering sets the cursor and, for disabled cards, the tooltip; exiting resets the cursor
        // to default and clears the tooltip, so no hover state remains.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (isDisabled) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                    setToolTipText(LocaleManager.get("feature.is.coming.soon"));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                //恢复默认光标
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                setToolTipText(null);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (!isDisabled){
                    sendMessage(title, des);
                }
            }
        });

    }

    private void init() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        setBorder(JBUI.Borders.empty(12));

        // font-family: Microsoft YaHei; font-size: 14;
        Font textFont= JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));

        // 两侧填充空格
        String tempTitle = "  " + title+"    ";
        JBLabel jbLabelTitle = new JBLabel();
        jbLabelTitle.setFont(textFont);
        jbLabelTitle.setIcon(icon);
        jbLabelTitle.setText(tempTitle);

        if (isDisabled){
            jbLabelTitle.setForeground(new Color(161,161,161));
        }else {
            jbLabelTitle.setForeground(new Color(87,151,255));
        }
        add(jbLabelTitle);

        JBLabel jbLabelDes = new JBLabel(des);
        jbLabelDes.setFont(textFont);
        add(jbLabelDes);
    }

    /**
     * Paints the card color over the full area after the default painting, then for disabled cards
     * a half-transparent gray layer on a copy of the graphics, which is disposed so the caller's
     * graphics state is untouched. Swing paints child labels after this method, so they stay on
     * top.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(bgColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (isDisabled) {
            Graphics2D g2d = (Graphics2D) g.create();
            // 设置变暗的颜色
            g2d.setColor(new Color(128, 128, 128, 128)); // 半透明灰色

            g2d.fillRect(0, 0, getWidth(), getHeight());
            g2d.dispose();
        }
    }

    /**
     * The title is matched against strings of the current locale. Each request gets a fresh random
     * UUID, and file information comes from the project with a null second argument.
     */
    private void sendMessage(String title,String des) {
        ThreadManager.getInstance().runUiThread(() -> {
            String command = CodeCommandManager.NORMAL_COMMAND;
            if (LocaleManager.get("code.optimize").equals(title)) {
                command = CodeCommandManager.CODE_OPTIMIZE_COMMAND;
            } else if (LocaleManager.get("code.explain").equals(title)) {
                command = CodeCommandManager.CODE_EXPLAIN_COMMAND;
            }
            String messageId = UUID.randomUUID().toString();
            TriggerDataInfo data = new TriggerDataInfo(messageId, command, des, DocumentUtils.getFileInfo(project, null));
            CosmicAIToolWindowFactory.addCodeChat(project, data);
        });
    }
}
