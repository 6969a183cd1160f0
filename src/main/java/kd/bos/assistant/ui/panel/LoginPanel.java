/*
 * Shows the tool window's sign-in screen: the logo panel at the top and, at the bottom, a painted
 * login button above a privacy-policy link. Clicking the button starts login, reports a plugin
 * status change and closes any open policy popup. The link opens a movable popup with a bundled
 * HTML policy chosen for a light or dark theme. One editor pane and one scroll pane are reused by
 * every popup, and privacyPopup decides whether a click opens a new popup or refreshes the visible
 * one.
 */
package kd.bos.assistant.ui.panel;

import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.UISettingsListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.components.labels.LinkListener;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.LogManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.service.AuthServiceFactory;
import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.ui.panel.conversation.feedback.TitlePanel;
import kd.bos.assistant.ui.toolwindow.CosmicAIToolWindowFactory;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.PluginUtils;

import org.jetbrains.annotations.NotNull;

/**
 * @description: 登录面板UI
 */
public class LoginPanel extends JBPanel implements UISettingsListener {

    private Project project;
    private JBPopup privacyPopup;
    private JPanel linkPanel;
    /**
     * These are created once per panel and reused by every popup, so listeners and scroll position
     * carry over between openings unless they are reset.
     */
    JEditorPane editorPane = new JEditorPane();
    JScrollPane scrollPane = new JScrollPane();

    public LoginPanel(Project project) {
        this.project = project;
        this.withBackground(ColorUtils.getBackgroundColor());
        this.setLayout(new BorderLayout());
        this.setAlignmentX(CENTER_ALIGNMENT);
        // The 80-pixel top padding moves the logo down from the window edge; the login panel sits
        // in SOUTH, which leaves the centre empty.
        this.add(new TitleIconPanel(JBUI.Borders.empty(80,10, 10, 10)), BorderLayout.NORTH);

        this.add(getLoginPanel(), BorderLayout.SOUTH);
    }

    /**
     * 获取登录面板
     */
    private Component getLoginPanel() {
        JBPanel loginJbPanel = new JBPanel<>().withBackground(ColorUtils.getBackgroundColor());
        Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 80, 0);
        loginJbPanel.setBorder(emptyBorder);

        // 自定义标签
        CustomLabel jbLabel = new CustomLabel(LocaleManager.get("ui.user.guide.step.login.action"), new Color(87,151,255));
        // The fixed 128 by 32 size gives the painted background its button shape, because
        // CustomLabel fills its whole bounds.
        jbLabel.setPreferredSize(new Dimension(128, 32));
        jbLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Font font = JBUI.Fonts.create(Constant.FONT_FAMILY, 12);
        jbLabel.setFont(font);
        jbLabel.setForeground(Color.WHITE);
        jbLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A new auth service is made for this project on each click; the tool window is
                // told the status is true as soon as login() returns.
                IAuthService authService = AuthServiceFactory.createAuthService(LoginPanel.this.project);
                // 执行登录操作
                authService.login();
                CosmicAIToolWindowFactory.getToolWindowTabHelper(LoginPanel.this.project).onPluginStatusChange(true);
                // 登录后关闭仍打开的隐私政策弹窗
                if (privacyPopup != null && privacyPopup.isVisible()) {
                    privacyPopup.closeOk(null);
                }
            }

        });

        JPanel jPanel = new JPanel();
        jPanel.setLayout(new BorderLayout());
        jPanel.add(jbLabel, BorderLayout.NORTH);

        // 下面的隐私政策
        linkPanel = getPrivacyLinkPanel();
        setBackground(getBackground());
        jPanel.add(linkPanel, BorderLayout.SOUTH);
        loginJbPanel.add(jPanel);
        return loginJbPanel;
    }

    private JPanel getPrivacyLinkPanel () {
        JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        Font font = JBUI.Fonts.create(Constant.FONT_FAMILY, 12);

        JLabel jLabel = new JLabel(LocaleManager.get("privacy.text.tip"));
        jLabel.setFont(font);
        linkPanel.add(jLabel);
        LinkLabel<String> linkLabel = new LinkLabel<>(LocaleManager.get("privacy.link.text"), null, new LinkListener<>() {
            @Override
            public void linkSelected(LinkLabel<String> source, String linkData) {
                // A second click while the popup is open refreshes its text instead of opening
                // another popup.
                if (privacyPopup != null && privacyPopup.isVisible()) {
                    updateContentPanel();
                } else {
                    showPrivacyPolicy();
                    // updateUI reapplies the current look and feel to the shared panes, which
                    // matters if the theme changed since the last popup.
                    scrollPane.updateUI();
                    editorPane.updateUI();
                }
            }
        });
        linkLabel.setFont(font);
        linkPanel.add(linkLabel);

        Border emptyBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
        linkPanel.setBorder(emptyBorder);
        return linkPanel;
    }

    private String getPrivacyText() {
        StringBuilder htmlContent = new StringBuilder();
        String path = "html/privacyPolicy.html";
        // The dark file is used when the plugin reports a dark theme or when the look-and-feel
        // name contains "dark" in any letter case, e.g. a name like "My Dark Theme".
        if (PluginUtils.isDarkTheme() || UIManager.getLookAndFeel().getName().toLowerCase().contains("dark")) {
            path = "html/privacyPolicy_dark.html";
        }
        // A missing resource gives an empty string; a read error is logged and the lines already
        // read are returned. Each line gets a trailing newline, so a three-line file yields three
        // newline-ended lines.
        InputStream in = getClass().getClassLoader().getResourceAsStream(path);
        if (in != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    htmlContent.append(line).append("\n");
                }
            } catch (Exception e) {
                LogManager.error(LoginPanel.class, e.getMessage());
            }
        }
        return htmlContent.toString();
    }

    /**
     * 在弹出窗口中显示隐私政策。
     */
    private void showPrivacyPolicy() {
        JPanel contentPanel = new JBPanel(new BorderLayout());

        JPanel center = new JBPanel();

        TitlePanel titlePanel = new TitlePanel(LocaleManager.get("privacy.link.title"));
        titlePanel.setBorder(BorderFactory.createEmptyBorder());

        editorPane.setEditable(false);
        editorPane.setContentType("text/html; charset=UTF-8");
        editorPane.setText(getPrivacyText());
        // 每次打开共用同一个面板：先移除上次加的链接监听
        for (HyperlinkListener listener : editorPane.getHyperlinkListeners()) {
            editorPane.removeHyperlinkListener(listener);
        }
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only ACTIVATED events open the link in the system browser; ENTERED and EXITED
                // hover events are ignored.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                    try {
                        Desktop.getDesktop().browse(e.getURL().toURI());
                    } catch (Exception ex) {
                        LogManager.error(LoginPanel.class, ex.getMessage());
                    }
                }
            }
        });

        scrollPane.setViewportView(editorPane);
        // The centre panel copies this size, so it is laid out at the same 850 by 710 as the
        // scroll pane.
        scrollPane.setPreferredSize(new Dimension(850, 710));
        center.setPreferredSize(scrollPane.getPreferredSize());
        center.add(scrollPane);

        contentPanel.add(titlePanel, BorderLayout.NORTH);
        contentPanel.add(center, BorderLayout.CENTER);

        // The popup stays open on outside clicks, on other windows opening and on window
        // deactivation, so it is closed through the title panel or by the login click.
        JBPopup popup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(contentPanel, null)
                .setResizable(false)
                .setFocusable(true)
                .setRequestFocus(true)
                .setCancelOnOtherWindowOpen(false)
                .setCancelOnWindowDeactivation(false)
                .setMovable(true)
                .setCancelOnClickOutside(false)
                .createPopup();
        // The field is set before the popup is shown so the link and login handlers can check
        // isVisible and then reuse or close it.
        privacyPopup = popup;
        privacyPopup.showInFocusCenter();
        titlePanel.addMoveListener(popup);
        titlePanel.addCloseListener(popup);
        // 更新滚动条位置
        ApplicationManager.getApplication().invokeLater(this::updateJScrollBarLocation);
    }

    /**
     * 更新滚动条位置
     */
    private void updateJScrollBarLocation() {
        // The 100 ms delay lets the pane lay out the new text before the scroll bar is set to its
        // minimum, so each opening starts at the top of the policy wherever the shared scroll pane
        // was left.
        ThreadManager.getInstance().runDelayUiThreadSave(100, () -> {
            JScrollBar jScrollBar = scrollPane.getVerticalScrollBar();
            jScrollBar.setValue(jScrollBar.getMinimum());
        });
    }

    /**
     * 更新内容
     */
    private void updateContentPanel() {
        // Only a visible popup is refreshed. The scroll value is read before setText replaces the
        // document and restored 100 ms later, after the new text has been laid out; e.g. a reader
        // at value 400 comes back to 400 in the text reloaded for the current theme.
        if (privacyPopup != null && privacyPopup.isVisible()) {
            ApplicationManager.getApplication().invokeLater(() -> {
                JScrollBar jScrollBar = scrollPane.getVerticalScrollBar();
                int currentLocation = jScrollBar.getValue();
                editorPane.setText(getPrivacyText());
                ThreadManager.getInstance().runDelayUiThreadSave(100, () -> {
                    jScrollBar.setValue(currentLocation);
                    if (linkPanel != null) {
                        linkPanel.updateUI();
                    }
                });
            });
        }

    }

    @Override
    public void uiSettingsChanged(@NotNull UISettings uiSettings) {
        // The 100 ms delay gives the new theme time to apply before getPrivacyText picks the
        // policy file by theme.
        ThreadManager.getInstance().runDelayUiThreadSave(100, this::updateContentPanel);
    }

    /**
     * This label paints a flat rectangle in its own colour under the text, so the button colour
     * does not depend on the look and feel painting an opaque background.
     */
    public class CustomLabel extends JLabel {
        private Color backgroundColor; // 背景颜色

        public CustomLabel(String text, Color backgroundColor) {
            super(text);
            this.backgroundColor = backgroundColor;
            setOpaque(false); // 确保不会自动绘制背景
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g.create();

            // 绘制背景颜色
            g2d.setColor(backgroundColor);
            // The copy made by g.create() is disposed before super paints, so the colour set here
            // does not carry over into the text drawn on g.
            g2d.fillRect(0, 0, getWidth(), getHeight());

            // 释放图形上下文
            g2d.dispose();

            // 调用父类方法来绘制文本
            super.paintComponent(g);
        }

        /**
         * Repainting right after the change shows the new fill colour without waiting for another
         * paint request.
         */
        public void setBackgroundColor(Color color) {
            this.backgroundColor = color;
            repaint();
        }
    }

}
