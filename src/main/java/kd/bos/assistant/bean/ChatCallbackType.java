package kd.bos.assistant.bean;

/**
 * Tells a QARequest.CallbackData which stage of an answer it reports. Handlers branch on it, and a
 * stream may never send FOLLOW_UP.
 */
public enum ChatCallbackType {

    /**
     * stream ended
     */
    STREAM_FINISH,
    /**
     * stream reading, it's useful to append (stream addition) text read from chat stream
     */
    STREAM_READ,
    /**
     * follow up after ended(stream and immediate response) call back.
     * it's useful to get follow up answers, some streams may not have this field
     */
    FOLLOW_UP,
    /**
     * Complete call back after calling stream and return call back.
     * you may display reference sources, thumbs up, thumbs down components
     */
    FINISH,
    /**
     * any exception with services followed by display error text
     */
    ERROR

}
