/*
 * Message-bus topic for chat input events. Every method has an empty default body, so a subscriber
 * overrides only the events it handles.
 */
package kd.bos.assistant.ui.panel.conversation.notifier;

import com.intellij.util.messages.Topic;

import kd.bos.assistant.ui.panel.conversation.footer.ChatTextarea;

public interface InputNotifier {
  Topic<InputNotifier> TOPIC = Topic.create(
      "kd.bos.assistant.ui.panel.conversation.notifier.InputNotifier",
      InputNotifier.class);

  default void onTextChange(String text) {
  }

  default void focusGained() {
  }

  default void focusLost() {
  }

  default void onSubmit(ChatTextarea inputTextarea) {
  }
}
