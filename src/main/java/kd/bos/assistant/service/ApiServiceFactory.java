/*
 * Creates a new ApiService bound to the given project on every call; no instance is cached or
 * shared.
 */
package kd.bos.assistant.service;

import com.intellij.openapi.project.Project;

import kd.bos.assistant.service.api.IApiService;
import kd.bos.assistant.service.impl.ApiService;

public class ApiServiceFactory {


    public static IApiService createApiService(Project project) {
        return new ApiService(project);
    }
}
