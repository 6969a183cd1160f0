/*
 * Message-bus topic for a request's lifecycle: sending trigger data for a project, stopping,
 * finishing, and a loading signal whose isStart flag marks start or end for a reply name.
 */
package kd.bos.assistant.ui.panel.conversation.notifier;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import kd.bos.assistant.bean.TriggerDataInfo;

public interface TriggerNotifier {
  Topic<TriggerNotifier> TOPIC = Topic.create(
      "kd.bos.assistant.ui.panel.conversation.notifier.TriggerNotifier",
      TriggerNotifier.class);

  void onSend(Project project, TriggerDataInfo triggerDataInfo);

  void onStop();

  void onFinish();

  void onLoading(String replyName, boolean isStart);
}
