/*
 * Message-bus topic that passes new session title text to subscribers, which look it up through
 * TOPIC.
 */
package kd.bos.assistant.ui.panel.conversation.notifier;

import com.intellij.util.messages.Topic;

public interface SessionTitleNotifier {
  Topic<SessionTitleNotifier> TOPIC = Topic.create(
      "kd.bos.assistant.ui.panel.conversation.notifier.TitleSessionNotifier",
      SessionTitleNotifier.class);

  void setSessionTitle(String text);
}
