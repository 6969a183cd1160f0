/*
 * Holds the fixed registry of chat slash commands. A static initializer builds five items, each
 * pairing a command key with its slash text and a localized label, and the lookup methods scan
 * that one shared list. The normal command and the code-generation command are the ones treated as
 * not needing a code selection.
 */
package kd.bos.assistant.manager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.assistant.bean.SlashCommandItem;

import org.apache.commons.lang.StringUtils;

public class CodeCommandManager {
    /**
     * Filled once by the static initializer and returned as is by getAllSlashItems, not copied.
     * The initial capacity of 3 grows as the five items are added.
     */
    private static List<SlashCommandItem> allSlashCommandItems = new ArrayList<>(3);
    public static final String COMMENT_COMMAND = "comment_gen";
    public static final String CODE_EXPLAIN_COMMAND = "code_explain";

    public static final String CODE_OPTIMIZE_COMMAND = "code_optimize";
    public static final String CODE_GEN_COMMAND = "code_gen";

    public static final String TESTCODE_GEN_COMMAND = "testcode_gen";

    public static final String NORMAL_COMMAND = "normal";

    static {
        // Runs at class load, so each label is resolved from LocaleManager once, in the locale
        // active at that moment.
        init();
    }

    private static void init() {
        // Each slash text and label ends with a trailing space, for example "/comments ".
        SlashCommandItem commentCommandItem = new SlashCommandItem(COMMENT_COMMAND, "/comments ", LocaleManager.get("ui.chat.slash.command.comments") + " ");
        SlashCommandItem explainCommandItem = new SlashCommandItem(CODE_EXPLAIN_COMMAND, "/explain ", LocaleManager.get("ui.chat.slash.command.explain") + " ");
        SlashCommandItem optimizeCommandItem = new SlashCommandItem(CODE_OPTIMIZE_COMMAND, "/optimize ", LocaleManager.get("ui.chat.slash.command.optimize") + " ");
        SlashCommandItem codeGenCommandItem = new SlashCommandItem(CODE_GEN_COMMAND, "/gencode ", LocaleManager.get("ui.chat.slash.command.gencode") + " ");
        SlashCommandItem testCodeGenCommandItem = new SlashCommandItem(TESTCODE_GEN_COMMAND, "/gentests ", LocaleManager.get("ui.chat.slash.command.gentestcode") + " ");

        allSlashCommandItems.add(commentCommandItem);
        allSlashCommandItems.add(explainCommandItem);
        allSlashCommandItems.add(optimizeCommandItem);
        allSlashCommandItems.add(codeGenCommandItem);
        allSlashCommandItems.add(testCodeGenCommandItem);
    }

    public static List<SlashCommandItem> getAllSlashItems() {
        return allSlashCommandItems;
    }

    public static SlashCommandItem getSlashCommandItem(String command) {
        for (SlashCommandItem slashCommandItem : allSlashCommandItems) {
            // command must be non-null, because equals is called on it. NORMAL_COMMAND has no
            // item, so it and any unknown key return null.
            if (command.equals(slashCommandItem.getCommand())) {
                return slashCommandItem;
            }
        }
        return null;
    }

    public static boolean isNeedSelected(String command) {
        // For example, "code_explain" gives true, while null, "", "normal" and "code_gen" give
        // false.
        return StringUtils.isNotEmpty(command) && !CodeCommandManager.NORMAL_COMMAND.equals(command) && !CodeCommandManager.CODE_GEN_COMMAND.equals(command);
    }
}
