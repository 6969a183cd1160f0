/*
 * Builds the quick-start block: a localized title text pane followed by three LinkPanel entries,
 * each followed by a 12px vertical gap, stacked top to bottom in a left-aligned box. The chat
 * entry passes false as its flag. The code-optimize and code-explain entries pass the negation of
 * PluginUtils.isLatest().
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;

import java.awt.ComponentOrientation;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextPane;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.CosmicUIUtils;
import kd.bos.assistant.utils.PluginUtils;

/**
 * quickstart
 */
public class QuickStartPanel extends JBPanel {
    private Project project;

    public QuickStartPanel(Project project) {
        this.project = project;
        init();
    }

    private void init() {
        // Y_AXIS stacks children vertically in add order, so the title comes first.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setAlignmentX(LEFT_ALIGNMENT);
        this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        this.setBackground(ColorUtils.getBackgroundColor());

        // Constant.FONT_SIZE is parsed as an int; a non-numeric value throws NumberFormatException
        // here.
        Font textFont = JBUI.Fonts.create(Constant.FONT_FAMILY, Integer.parseInt(Constant.FONT_SIZE));
        JTextPane tipsLb = CosmicUIUtils.createLeftTextPane();
        tipsLb.setText(LocaleManager.get("ui.init.chat.demo_title"));
        this.add(tipsLb);
        tipsLb.setFont(textFont);
        this.add(Box.createVerticalStrut(12));

        // AI 对话
        LinkPanel chatContainerPanel = new LinkPanel(Icons.DEMO_CHAT_AI, LocaleManager.get("ai.chat"), LocaleManager.get("ui.init.chat.demo_1_des"), false, project);
        this.add(chatContainerPanel);
        this.add(Box.createVerticalStrut(12));

        // 代码优化
        LinkPanel codeOptimizeContainerPanel = new LinkPanel(Icons.DEMO_CODE_OPT, LocaleManager.get("code.optimize"), LocaleManager.get("ui.init.chat.demo_2_des"), !PluginUtils.isLatest(), project);
        this.add(codeOptimizeContainerPanel);
        this.add(Box.createVerticalStrut(12));

        // 代码解释
        LinkPanel codeExplainContainerPanel = new LinkPanel(Icons.DEMO_CODE_EXPLAIN, LocaleManager.get("code.explain"), LocaleManager.get("ui.init.chat.demo_3_des"), !PluginUtils.isLatest(), project);
        this.add(codeExplainContainerPanel);
        this.add(Box.createVerticalStrut(12));
    }
}
