/*
 * Message-bus topic for the two title-bar conversation actions, clearing the current conversation
 * and adding a new one. Implementers must handle both.
 */
package kd.bos.assistant.ui.panel.conversation.notifier;

import com.intellij.util.messages.Topic;

public interface TitleActionsNotifier {
  Topic<TitleActionsNotifier> TOPIC = Topic.create(
      "kd.bos.assistant.ui.panel.conversation.notifier.TitleActionsNotifier",
      TitleActionsNotifier.class);

  void onClearConversation();

  void onAddNewConversation();
}
