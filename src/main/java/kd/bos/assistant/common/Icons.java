/*
 * Loads every plugin icon once, when the class is first initialized, each through IconLoader from
 * a resource path starting with '/'. The leading slash means the file is found from the classpath
 * resource root rather than beside this package. Many images come as a light and a _dark file held
 * in separate constants, leaving the choice between them to the code that reads them; a few
 * constants load only a _dark file. The fields are public static final and shared by all callers.
 */
package kd.bos.assistant.common;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * all icons for plugin
 */
public class Icons {
    /**
     * Loads an icon from an icon path
     */
    public static final Icon COSMIC_ICON_SMALL_20 = IconLoader.getIcon("/icons/cosmic_ai_20.svg", Icons.class);
    /**
     * Together with COSMIC_ICON_SMALL_20 above, these load the cosmic_ai image from three files
     * suffixed 20, 16 and 80.
     */
    public static final Icon COSMIC_ICON_SMALL_16 = IconLoader.getIcon("/icons/cosmic_ai_16.svg", Icons.class);

    public static final Icon COSMIC_ICON_MIDDLE = IconLoader.getIcon("/icons/cosmic_ai_80.svg", Icons.class);

    /**
     * Each light/dark pair below points at separate PNG files, one with a _dark suffix; the
     * unsuffixed constant loads the light file.
     */
    public static final Icon COSMIC_TITLE_DARK = IconLoader.getIcon("/icons/cosmic_title_dark.png", Icons.class);
    public static final Icon COSMIC_TITLE = IconLoader.getIcon("/icons/cosmic_title.png", Icons.class);

    public static final Icon COSMIC_LOGO_DARK = IconLoader.getIcon("/icons/chat/cosmic_logo_dark.png", Icons.class);
    public static final Icon COSMIC_LOGO = IconLoader.getIcon("/icons/chat/cosmic_logo.png", Icons.class);

    /**
     * Both load files named cosmic_des, not cosmic_dsc as the constants read.
     */
    public static final Icon COSMIC_DSC_DARK = IconLoader.getIcon("/icons/chat/cosmic_des_dark.png", Icons.class);
    public static final Icon COSMIC_DSC = IconLoader.getIcon("/icons/chat/cosmic_des.png", Icons.class);

    /**
     * Three SVGs in the chat folder, with no dark variants.
     */
    public static final Icon DEMO_CHAT_AI = IconLoader.getIcon("/icons/chat/demo_chat_ai.svg", Icons.class);
    public static final Icon DEMO_CODE_OPT = IconLoader.getIcon("/icons/chat/demo_chat_codeopt.svg", Icons.class);
    public static final Icon DEMO_CODE_EXPLAIN = IconLoader.getIcon("/icons/chat/chat_demo_codeexplain.svg", Icons.class);

    /**
     * Loaded from the icons root rather than the chat subfolder.
     */
    public static final Icon USERS_ICON = IconLoader.getIcon("/icons/users.svg", Icons.class);

    /**
     * Login, logout and settings each load only a _dark file and have no separate light constant.
     */
    public static final Icon LOGIN_ICON = IconLoader.getIcon("/icons/login_dark.svg", Icons.class);
    public static final Icon LOGIN_OUT_ICON = IconLoader.getIcon("/icons/logout_dark.svg", Icons.class);
    public static final Icon SETTING_ICON = IconLoader.getIcon("/icons/settings_dark.svg", Icons.class);
    /**
     * The dark help icon comes from document_dark.svg, not from a help_document_dark file.
     */
    public static final Icon HELP_DOCUMENT_ICON = IconLoader.getIcon("/icons/help_document.svg", Icons.class);
    public static final Icon HELP_DOCUMENT_ICON_DARK = IconLoader.getIcon("/icons/document_dark.svg", Icons.class);
    /**
     * Here the dark constant is declared before its light counterpart.
     */
    public static final Icon FEEDBACK_ICON_DARK = IconLoader.getIcon("/icons/feedback_dark.svg", Icons.class);
    public static final Icon FEEDBACK_ICON = IconLoader.getIcon("/icons/feedback.svg", Icons.class);


    /**
     * The history icons form a light/dark pair in the chat folder.
     */
    public static final Icon CHAT_HISTORY = IconLoader.getIcon("/icons/chat/chat_history.svg", Icons.class);
    public static final Icon CHAT_HISTORY_DARK = IconLoader.getIcon("/icons/chat/chat_history_dark.svg", Icons.class);

    /**
     * These chat action icons have no dark constant, though CHAT_CLEAN and CHAT_ACTION_SLASH load
     * _dark files.
     */
    public static final Icon CHAT_NEW = IconLoader.getIcon("/icons/chat/chat_new.svg", Icons.class);
    public static final Icon CHAT_CLEAN = IconLoader.getIcon("/icons/chat/chat_clean_dark.svg", Icons.class);
    public static final Icon CHAT_SEND_DISABLED = IconLoader.getIcon("/icons/chat/chat_send_disabled.svg", Icons.class);
    public static final Icon CHAT_ACTION_SLASH = IconLoader.getIcon("/icons/chat/chat_action_slash_dark.svg", Icons.class);
    public static final Icon CHAT_SEND = IconLoader.getIcon("/icons/chat/chat_send.svg", Icons.class);

    public static final Icon CHAT_ROLE_USER = IconLoader.getIcon("/icons/chat/chat_role_user.svg", Icons.class);

    /**
     * Four dark states, each in plain and _selected form, mirrored by the four light constants
     * below.
     */
    public static final Icon CHAT_HELPFUL_DARK = IconLoader.getIcon("/icons/chat/chat_helpful_dark.svg", Icons.class);
    public static final Icon CHAT_HELPFUL_SELECTED_DARK = IconLoader.getIcon("/icons/chat/chat_helpful_selected_dark.svg", Icons.class);
    public static final Icon CHAT_UNHELPFUL_DARK = IconLoader.getIcon("/icons/chat/chat_unhelpful_dark.svg", Icons.class);
    public static final Icon CHAT_UNHELPFUL_SELECTED_DARK = IconLoader.getIcon("/icons/chat/chat_unhelpful_selected_dark.svg", Icons.class);

    public static final Icon CHAT_HELPFUL = IconLoader.getIcon("/icons/chat/chat_helpful.svg", Icons.class);
    public static final Icon CHAT_HELPFUL_SELECTED = IconLoader.getIcon("/icons/chat/chat_helpful_selected.svg", Icons.class);
    public static final Icon CHAT_UNHELPFUL = IconLoader.getIcon("/icons/chat/chat_unhelpful.svg", Icons.class);
    public static final Icon CHAT_UNHELPFUL_SELECTED = IconLoader.getIcon("/icons/chat/chat_unhelpful_selected.svg", Icons.class);

    public static final Icon CHAT_STOP = IconLoader.getIcon("/icons/chat/chat_stop.svg", Icons.class);

    /**
     * Code-block actions for copy, insert and create file, each with a _dark counterpart in the
     * next group.
     */
    public static final Icon CHAT_CODE_COPY = IconLoader.getIcon("/icons/chat/chat_code_copy.svg", Icons.class);
    public static final Icon CHAT_CODE_INSERT = IconLoader.getIcon("/icons/chat/chat_code_insert.svg", Icons.class);
    public static final Icon CHAT_CODE_CREATE_FILE = IconLoader.getIcon("/icons/chat/chat_code_create_file.svg", Icons.class);

    public static final Icon CHAT_CODE_COPY_DARK = IconLoader.getIcon("/icons/chat/chat_code_copy_dark.svg", Icons.class);
    public static final Icon CHAT_CODE_INSERT_DARK = IconLoader.getIcon("/icons/chat/chat_code_insert_dark.svg", Icons.class);
    public static final Icon CHAT_CODE_CREATE_FILE_DARK = IconLoader.getIcon("/icons/chat/chat_code_create_file_dark.svg", Icons.class);

    /**
     * Resend and check-update icons form light/dark pairs, resend in the chat folder and
     * check-update at the root.
     */
    public static final Icon CHAT_RESEND = IconLoader.getIcon("/icons/chat/chat_resend.svg", Icons.class);
    public static final Icon CHAT_RESEND_DARK = IconLoader.getIcon("/icons/chat/chat_resend_dark.svg", Icons.class);

    public static final Icon CHECK_UPDATE = IconLoader.getIcon("/icons/check_update.svg", Icons.class);
    public static final Icon CHECK_UPDATE_DARK = IconLoader.getIcon("/icons/check_update_dark.svg", Icons.class);

    /**
     * Cancel has plain and _selected files but no dark variant.
     */
    public static final Icon CANCEL = IconLoader.getIcon("/icons/chat/cancel.svg", Icons.class);
    public static final Icon CANCEL_SELECTED = IconLoader.getIcon("/icons/chat/cancel_selected.svg", Icons.class);
}
