/*
 * Builds and runs a movable feedback popup stacked from a title bar, reason checkboxes, a
 * free-text area and submit/cancel buttons. Each checkbox toggle and each text change recomputes
 * whether submit is enabled. Submitting copies the selected type values and the typed text into
 * the RatingDataInfo given to the constructor, hands it to the service's onChatRating, and closes
 * the popup. Both close controls only close the popup, leaving the rating untouched.
 */
package kd.bos.assistant.ui.panel.conversation.feedback;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBPanel;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import kd.bos.assistant.bean.RatingDataInfo;
import kd.bos.assistant.manager.LocaleManager;
import kd.bos.assistant.manager.ThreadManager;
import kd.bos.assistant.service.QAServiceFactory;
import kd.bos.assistant.service.api.IQAService;

import org.apache.http.util.TextUtils;

public class FeedbackPopup {
    private Project project;
    private RatingDataInfo ratingDataInfo;
    private JBPopup feedbackPopup;
    private TitlePanel feedbackTitlePanel;
    private FeedbackButtonPanel feedbackButtonPanel;
    private FeedbackTextPanel feedbackTextarea;
    private FeedbackCheckBoxPanel feedbackCheckBoxPanel;
    private JPanel popupComponent;

    public FeedbackPopup(Project project, RatingDataInfo ratingDataInfo) {
        this.project = project;
        this.ratingDataInfo = ratingDataInfo;
        popupComponent = new JBPanel();
        popupComponent.setLayout(new BoxLayout(popupComponent, BoxLayout.Y_AXIS));
        feedbackTitlePanel = new TitlePanel(LocaleManager.get("feedback.title.text"));
        feedbackTextarea = new FeedbackTextPanel();
        feedbackButtonPanel = new FeedbackButtonPanel(LocaleManager.get("feedback.submit.text"), LocaleManager.get("feedback.cancel.text"));
        feedbackCheckBoxPanel = new FeedbackCheckBoxPanel();
        init();
    }

    private void init() {

        popupComponent.add(feedbackTitlePanel);
        popupComponent.add(feedbackCheckBoxPanel);
        popupComponent.add(feedbackTextarea);
        popupComponent.add(feedbackButtonPanel);

        // The popup does not close on an outside click, on window deactivation, or when another
        // window opens. It closes only through the title close button, the cancel button, or a
        // submit.
        feedbackPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(popupComponent, null)
                .setResizable(false)
                .setFocusable(true)
                .setRequestFocus(true)
                .setCancelOnOtherWindowOpen(false)
                .setCancelOnWindowDeactivation(false)
                .setMovable(true)
                .setCancelOnClickOutside(false)
                .setProject(project)
                .createPopup();
        // Each listener registered below is added once, because init runs only from the
        // constructor.
        feedbackTitlePanel.addMoveListener(feedbackPopup);
        feedbackTitlePanel.addCloseListener(this::cancelSubmit);
        feedbackButtonPanel.addCloseListener(this::cancelSubmit);
        feedbackCheckBoxPanel.addCheckBoxesListener(this::updateSubmitButton);
        feedbackTextarea.addInputChangeListener(this::updateSubmitButton);
        feedbackButtonPanel.addSubmitListener(this::submitFeedback);

    }

    public void show() {
        // Calling show while the popup is already visible does nothing.
        if (!feedbackPopup.isVisible()) {
            Point location = MouseInfo.getPointerInfo().getLocation();
            // The popup is placed up and to the left of the pointer by three times the panel's
            // size. For example, a pointer at (900,700) and a 200×150 panel give (300,250). Before
            // the panel has been laid out its size is 0×0, so the popup opens at the pointer.
            int x = location.x - (popupComponent.getWidth() * 3);
            int y = location.y - (popupComponent.getHeight() * 3);
            feedbackPopup.show(new RelativePoint(new Point(x, y)));
        }
    }

    public void closeOK() {
        feedbackPopup.closeOk(null);
    }

    /**
     * Submit is enabled when at least one box is checked or the text is not blank. Text made only
     * of spaces, with no box checked, leaves submit disabled.
     */
    private void updateSubmitButton() {
        boolean anySelected = false;
        String inputText = feedbackTextarea.getInputText();

        for (JCheckBox checkBox : feedbackCheckBoxPanel.getCheckBoxes()) {
            if (checkBox != null && checkBox.isSelected()) {
                anySelected = true;
                break;
            }
        }
        feedbackButtonPanel.getSubmitButton().setEnabled(anySelected || !TextUtils.isBlank(inputText));
    }

    /**
     * Builds type values in checkbox order, adding only the checked boxes. For example, checking
     * the second and fourth boxes gives [type2, type4]. The description is the raw text and may be
     * empty when only boxes are checked.
     */
    private void submitFeedback() {
        JCheckBox[] checkboxes = feedbackCheckBoxPanel.getCheckBoxes();
        List<String> fdbkType = new ArrayList<>(checkboxes.length);
        for (JCheckBox selectTypeBox : checkboxes) {
            if (selectTypeBox.isSelected()) {
                fdbkType.add(feedbackCheckBoxPanel.getType(selectTypeBox.getText()));
            }

        }

        ratingDataInfo.setFdbkType(fdbkType);
        ratingDataInfo.setFdbkDesc(feedbackTextarea.getInputText());
        onFeedback();
    }

    /**
     * Passes the rating call to ThreadManager's runUiThread, then closes the popup immediately
     * without waiting for that call.
     */
    private void onFeedback() {
        ThreadManager.getInstance().runUiThread(() -> {
            IQAService qaService = QAServiceFactory.createQAService(project);
            qaService.onChatRating(ratingDataInfo);
        });
        feedbackPopup.closeOk(null);
    }

    /**
     * Closes through closeOk as well, so callers cannot tell a cancel from a submit by how the
     * popup closed.
     */
    private void cancelSubmit() {
        feedbackPopup.closeOk(null);
    }
}
