/*
 * Shows the product logo above a description image, both centred in a vertical stack with a fixed
 * gap. The light or dark image pair is chosen from the current theme. The constructor sets the
 * icons once, and a UI settings notification swaps them for the new theme.
 */
package kd.bos.assistant.ui.panel;

import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.UISettingsListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import kd.bos.assistant.common.Constant;
import kd.bos.assistant.common.Icons;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.utils.ColorUtils;
import kd.bos.assistant.utils.PluginUtils;

import org.jdesktop.swingx.VerticalLayout;
import org.jetbrains.annotations.NotNull;

/**
 * @description: 标题图标
 */
public class TitleIconPanel extends JBPanel implements UISettingsListener {

    private JLabel iconJBLabel;
    private JLabel iconDes;

    public TitleIconPanel(Border border) {
        this.withBackground(ColorUtils.getBackgroundColor());
        this.setBorder(border);
        this.setLayout(new VerticalLayout());
        iconJBLabel = new JBLabel();
        iconDes = new JLabel();
        this.add(iconJBLabel);
        // Constant.SPACING is parsed as an integer pixel gap; a non-numeric value would throw
        // NumberFormatException while the panel is built.
        this.add(Box.createVerticalStrut(Integer.parseInt(Constant.SPACING)));
        this.add(iconDes);
        updateIcon();
    }

    /**
     * 修改图案
     */
    private void updateIcon() {
        boolean isDarkTheme = PluginUtils.isDarkTheme() || UIManager.getLookAndFeel().getName().toLowerCase().contains("dark");
        Icon icon = isDarkTheme ? Icons.COSMIC_LOGO_DARK : Icons.COSMIC_LOGO;
        iconJBLabel.setIcon(icon);
        iconJBLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Icon iconDsc = isDarkTheme ? Icons.COSMIC_DSC_DARK : Icons.COSMIC_DSC;
        iconDes.setIcon(iconDsc);
        iconDes.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public void uiSettingsChanged(@NotNull UISettings uiSettings) {
        // After a 50 ms delay the icon swap is queued with invokeLater, while updateUI is called
        // directly in the same callback and so does not wait for the queued swap.
        ThreadManager.getInstance().runDelayUiThreadSave(50, () -> {
            ApplicationManager.getApplication().invokeLater(this::updateIcon);
            updateUI();
        });
    }
}
