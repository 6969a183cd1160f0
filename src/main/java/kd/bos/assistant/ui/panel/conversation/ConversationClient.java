/*
 * Sends a chat request to a question-answer service on a background thread. A single shared
 * instance is handed out to callers.
 */
package kd.bos.assistant.ui.panel.conversation;

import com.intellij.openapi.application.ApplicationManager;

import kd.bos.assistant.bean.QARequest;
import kd.bos.assistant.service.QAServiceFactory;
import kd.bos.assistant.service.api.Cancellable;
import kd.bos.assistant.service.api.IQAService;

import org.jetbrains.annotations.NotNull;

public class ConversationClient {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private final static ConversationClient instance = new ConversationClient();

    /**
     * Fetches the service for the request's project and runs submitChat on a pooled application
     * thread. It returns that same service at once as a Cancellable, so the caller can cancel
     * while the chat is still in progress.
     */
    public Cancellable submitChat(@NotNull QARequest request) {
        IQAService qaService = QAServiceFactory.createQAService(request.getProject());
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            qaService.submitChat(request);
        });
        return qaService;
    }

    public static ConversationClient getInstance() {
        return instance;
    }
}
