/*
 * Message-bus topic that announces a single boolean status change to each subscriber.
 */
package kd.bos.assistant.ui.panel.conversation.notifier;

import com.intellij.util.messages.Topic;

public interface StatusNotifier {
  Topic<StatusNotifier> TOPIC = Topic.create(
      "kd.bos.assistant.ui.panel.conversation.notifier.StatusNotifier",
      StatusNotifier.class);

  void onStatusChange(boolean status);
}
