/*
 * Shared plugin constants: two strings fetched from LocaleManager once at class initialization,
 * the '/' command prefix, and font and spacing settings kept as strings.
 */
package kd.bos.assistant.common;

import kd.bos.assistant.manager.LocaleManager;

public class Constant {
    public static final String COSMIC_AI_ASSISTANT = LocaleManager.get("cosmic_ai_assistant");
    public static final String PLUGIN_ID = LocaleManager.get("plugin.id");

    public static final Character COMMAND_PREFIX = '/';

    public static final String FONT_FAMILY = "Microsoft YaHei";

    public static final String FONT_SIZE = "14";


    public static final String SPACING = "8";
}
