/*
 * Lets a long-running service report whether its work is cancelled and request cancellation.
 */
package kd.bos.assistant.service.api;

public interface Cancellable {

    boolean isCancelled();

    void cancel();
}
