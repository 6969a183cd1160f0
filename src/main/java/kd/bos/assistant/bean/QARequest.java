/*
 * Bundles one question for the assistant: the trigger data holding command, input and editor
 * snapshot, whether to stream, the project, the in-chat and resend flags, and a Callback that
 * receives results. Each result is a CallbackData whose ChatCallbackType tells the receiver which
 * stage it reports, so a single callback can be handed stream reads, follow-ups, completion and
 * errors. All fields are mutable through setters.
 */
package kd.bos.assistant.bean;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class QARequest {
    private TriggerDataInfo data;
    private boolean stream;
    private Project project;
    private boolean inChat;
    private boolean isResend;
    private Callback callBack;

    /**
     * No argument is checked; a null data only surfaces when toString or a reader dereferences it.
     */
    public QARequest(TriggerDataInfo data, boolean stream, Project project, boolean inChat, boolean isResend, Callback callBack) {
        this.data = data;
        this.stream = stream;
        this.project = project;
        this.inChat = inChat;
        this.callBack = callBack;
        this.isResend = isResend;
    }

    @Override
    public String toString() {
        // Includes only the command, the stream flag and the input, leaving out the project, the
        // other flags and the callback; it throws NullPointerException when data is null.
        String command = data.getCommand();
        return "command: " + command +
                ", stream: " + stream +
                ", question: " + data.getInput();
    }

    public TriggerDataInfo getData() {
        return data;
    }

    public boolean isStream() {
        return stream;
    }

    public Project getProject() {
        return project;
    }

    public boolean isInChat() {
        return inChat;
    }

    public boolean isResend() {
        return isResend;
    }

    public Callback getCallBack() {
        return callBack;
    }

    public void setData(TriggerDataInfo data) {
        this.data = data;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public void setInChat(boolean inChat) {
        this.inChat = inChat;
    }

    public void setResend(boolean resend) {
        isResend = resend;
    }

    public void setCallBack(Callback callBack) {
        this.callBack = callBack;
    }

    /**
     * Has a single abstract method, so callers can pass a lambda.
     */
    public interface Callback {
        void onCallBack(CallbackData data);
    }

    public static class CallbackData {
        private int code;
        private String question;
        private String msg;
        /**
         * Starts empty and grows only through addRefFileInfoList. The getter returns this same
         * list, so changes made through it alter this object.
         */
        private List<RefFileInfo> refFileInfoList = new ArrayList<>(0);
        private ChatCallbackType type;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public List<RefFileInfo> getRefFileInfoList() {
            return refFileInfoList;
        }

        public void addRefFileInfoList(RefFileInfo refFileInfo) {
            this.refFileInfoList.add(refFileInfo);
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public ChatCallbackType getType() {
            return type;
        }

        public void setCode(int code) {

            this.code = code;
        }

        public void setMsg(String msg) {

            this.msg = msg;
        }

        public void setType(ChatCallbackType type) {

            this.type = type;
        }

        /**
         * Sets every field except the reference list, which keeps its empty initial value until
         * entries are added.
         */
        public CallbackData(int code, String question, String msg, ChatCallbackType type) {
            this.code = code;
            this.question = question;
            this.msg = msg;
            this.type = type;
        }
    }
}
