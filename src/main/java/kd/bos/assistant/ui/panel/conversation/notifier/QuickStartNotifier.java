/*
 * Message-bus topic carrying a single visibility flag for the quick-start panel. WelcomeComponent
 * publishes it when it shows or hides its guide.
 */
package kd.bos.assistant.ui.panel.conversation.notifier;

import com.intellij.util.messages.Topic;

public interface QuickStartNotifier {
  Topic<QuickStartNotifier> TOPIC = Topic.create(
      "kd.bos.assistant.ui.panel.conversation.notifier.QuickStartNotifier",
      QuickStartNotifier.class);

  void showQuickStartPanel(boolean visible);
}
