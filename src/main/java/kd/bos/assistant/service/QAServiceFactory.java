/*
 * Creates a new QAService for the given project on each call, without caching.
 */
package kd.bos.assistant.service;

import com.intellij.openapi.project.Project;

import kd.bos.assistant.service.api.IQAService;
import kd.bos.assistant.service.impl.QAService;

public class QAServiceFactory {


    public static IQAService createQAService(Project project) {
        return new QAService(project);
    }
}
