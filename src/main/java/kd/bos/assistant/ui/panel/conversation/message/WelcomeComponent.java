package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;

import kd.bos.assistant.ui.panel.TitleIconPanel;
import kd.bos.assistant.ui.panel.conversation.notifier.QuickStartNotifier;
import kd.bos.assistant.utils.ColorUtils;

public class WelcomeComponent extends MessageComponent {
  private Project project;

  private JBPanel<?> guildPanel;
  private MessageBus messageBus;

  public WelcomeComponent(Project project) {
    this.project = project;
    this.messageBus = project.getMessageBus();
    init();
  }

  private void init() {
    guildPanel = getGuildPanel();
    add(guildPanel);
    setFont(JBUI.Fonts.label());
  }

  public void showGuild(boolean show) {
    remove(guildPanel);
    if (show) {
      add(guildPanel);
    }
    showQuickStartPanel(show);
    updateUI();
  }

  private void showQuickStartPanel(boolean isShow) {
    if (!(project.isDisposed())) {
      messageBus
          .syncPublisher(QuickStartNotifier.TOPIC)
          .showQuickStartPanel(isShow);
    }
  }

  private JBPanel<?> getGuildPanel() {
    final JBPanel<?> totalPanel = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
    totalPanel.setLayout(new BorderLayout());
    totalPanel.setAlignmentX(0.5f);

    totalPanel.add(new TitleIconPanel(JBUI.Borders.empty(40, 10, 10, 10)), BorderLayout.NORTH);

    return totalPanel;
  }
}
