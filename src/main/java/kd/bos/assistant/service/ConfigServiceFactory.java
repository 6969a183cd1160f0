/*
 * Returns a new ConfigService on every call, so each caller, AuthServiceFactory included, gets its
 * own instance.
 */
package kd.bos.assistant.service;

import kd.bos.assistant.service.api.IConfigService;
import kd.bos.assistant.service.impl.ConfigService;

public class ConfigServiceFactory {
    public static IConfigService createConfigService() {
        return new ConfigService();
    }
}
