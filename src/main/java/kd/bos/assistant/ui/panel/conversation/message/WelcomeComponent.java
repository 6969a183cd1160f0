/*
 * Builds the welcome message shown at the start of a conversation, which is a centered panel with
 * a title-and-icon header. It also provides a switch that shows or hides that panel and broadcasts
 * the same visibility on the project message bus, so that a quick-start panel elsewhere follows
 * it. The guide panel is built once in the constructor and reused on every toggle.
 */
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

  private JBPanel<?> guidePanel;
  private MessageBus messageBus;

  public WelcomeComponent(Project project) {
    this.project = project;
    this.messageBus = project.getMessageBus();
    init();
  }

  private void init() {
    guidePanel = getGuidePanel();
    add(guidePanel);
    setFont(JBUI.Fonts.label());
  }

  public void showGuide(boolean show) {
    // Detaching first and re-adding only when shown leaves the panel in the requested state
    // whatever its prior state was.
    remove(guidePanel);
    if (show) {
      add(guidePanel);
    }
    // Subscribers to the quick-start topic receive the same flag, so they mirror the guide's
    // visibility.
    showQuickStartPanel(show);
    updateUI();
  }

  private void showQuickStartPanel(boolean isShow) {
    // A disposed project's bus is skipped. Otherwise syncPublisher delivers the call to each
    // subscriber on the calling thread.
    if (!(project.isDisposed())) {
      messageBus
          .syncPublisher(QuickStartNotifier.TOPIC)
          .showQuickStartPanel(isShow);
    }
  }

  private JBPanel<?> getGuidePanel() {
    final JBPanel<?> totalPanel = new JBPanel().withBackground(ColorUtils.getBackgroundColor());
    totalPanel.setLayout(new BorderLayout());
    totalPanel.setAlignmentX(CENTER_ALIGNMENT);

    // The 40-pixel top inset pushes the header down from the top edge, and the sides and bottom
    // get 10.
    totalPanel.add(new TitleIconPanel(JBUI.Borders.empty(40, 10, 10, 10)), BorderLayout.NORTH);

    return totalPanel;
  }
}
