/*
 * Registers the assistant's status bar widget with the IDE. The factory supplies a fixed id, uses
 * the assistant's name as the display name in the widget settings, and creates one
 * CosmicStatusBarWidget per project on request. disposeWidget releases nothing.
 */
package kd.bos.assistant.ui.statusbar;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory;

import kd.bos.assistant.common.Constant;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CosmicStatusBarFactory extends StatusBarEditorBasedWidgetFactory {

  private static final String ID = "kd.bos.assistant.ui.statusbar.CosmicStatusBarFactory";

  @NotNull
  @NonNls
  @Override
  public String getId() {
    return ID;
  }

  @NotNull
  @NlsContexts.ConfigurableName
  @Override
  public String getDisplayName() {
    return Constant.COSMIC_AI_ASSISTANT;
  }

  @NotNull
  @Override
  public StatusBarWidget createWidget(@NotNull Project project) {
    // Each call returns a new widget bound to the given project.
    return new CosmicStatusBarWidget(project);
  }

  @Override
  public void disposeWidget(@NotNull StatusBarWidget widget) {
    // nothing to do
  }
}
