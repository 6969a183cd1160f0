/*
 * Chooses the authentication implementation from configuration. A newly created config service is
 * asked isPublic, and the factory returns AuthService when it is true and IntranetAuthService
 * otherwise, each bound to the project.
 */
package kd.bos.assistant.service;

import com.intellij.openapi.project.Project;

import kd.bos.assistant.service.api.IAuthService;
import kd.bos.assistant.service.api.IConfigService;
import kd.bos.assistant.service.impl.AuthService;
import kd.bos.assistant.service.impl.IntranetAuthService;

public class AuthServiceFactory {

    public static IAuthService createAuthService(Project project) {
        IConfigService configService = ConfigServiceFactory.createConfigService();
        if (configService.isPublic()) {
            return new AuthService(project);
        }
        return new IntranetAuthService(project);
    }
}
