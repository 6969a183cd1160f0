/*
 * Declares chat submission and answer rating for a question-answer service that can be cancelled.
 */
package kd.bos.assistant.service.api;

import kd.bos.assistant.bean.QARequest;
import kd.bos.assistant.bean.RatingDataInfo;

import org.jetbrains.annotations.NotNull;

/**
 * 问答服务
 *
 */
public interface IQAService extends Cancellable {
    /**
     * 提交聊天消息
     *
     * @param qaRequest 聊天请求
     */
    void submitChat(@NotNull QARequest qaRequest);

    /**
     * Passes the user's rating of a chat answer to the service.
     */
    void onChatRating(RatingDataInfo dataInfo);
}
