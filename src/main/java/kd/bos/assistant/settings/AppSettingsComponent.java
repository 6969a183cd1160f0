/*
 * Builds the plugin's settings form: two checkboxes and a labelled text field for the
 * question-answer service URL, stacked with FormBuilder. The accessors read and write the widgets
 * directly, so the form keeps no copy of its values and the getters return whatever the user
 * currently sees.
 */
package kd.bos.assistant.settings;

import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JPanel;

import kd.bos.assistant.manager.LocaleManager;

/**
 * @description: 设置组件定义
 */
public class AppSettingsComponent {
    private final JPanel mainPanel;
    private final JBCheckBox autoCheckUpdate;
    private final JBCheckBox autoComplete;

    private final JBTextField qaServiceUrl;

    public AppSettingsComponent() {
        autoCheckUpdate = new JBCheckBox(LocaleManager.get("settings.autoUpdate"));
        autoComplete = new JBCheckBox(LocaleManager.get("settings.autoComplete"));
        qaServiceUrl = new JBTextField();
        // The empty panel added last takes up the remaining height, which keeps the three rows
        // pinned to the top of the page.
        mainPanel = FormBuilder.createFormBuilder()
                .addComponent( autoCheckUpdate, 1)
                .addLabeledComponent(new JBLabel(LocaleManager.get("settings.qaServiceUrl")), qaServiceUrl, 1, false)
                .addComponentFillVertically(new JBPanel(),0)
                .getPanel();
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    public void setAutoCheckUpdate(boolean isAutoCheckUpdate) {
        autoCheckUpdate.setSelected(isAutoCheckUpdate);
    }


    public boolean isAutoCheckUpdate() {
        return autoCheckUpdate.isSelected();
    }

    public void setAutoComplete(boolean isAutoComplete) {
        this.autoComplete.setSelected(isAutoComplete);
    }

    public boolean isAutoComplete() {
        return this.autoComplete.isSelected();
    }

    public void setQaServiceUrl(String qaServiceUrlStr) {
        qaServiceUrl.setText(qaServiceUrlStr);
    }

    public String getQaServiceUrl() {
        return qaServiceUrl.getText();
    }

    /**
     * Disabling the field only blocks editing; getQaServiceUrl still returns its text, so that
     * text is still compared and saved.
     */
    public void setQaServiceUrlTxtEnable(boolean enabled) {
        qaServiceUrl.setEnabled(enabled);
    }
}
