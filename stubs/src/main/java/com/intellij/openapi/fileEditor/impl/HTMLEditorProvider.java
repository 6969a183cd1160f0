// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/** Shows an HTML page (from a URL, or given text) in a tab of the project's editor area. */
public class HTMLEditorProvider {
    private HTMLEditorProvider() {
    }

    /** The page at url; when it cannot be loaded, timeoutHtml (if any) is shown instead. */
    public static void openEditor(Project project, String title, String url, String timeoutHtml) {
        JEditorPane pane = newPane();
        try {
            pane.setPage(url);
        } catch (IOException e) {
            pane.setText(timeoutHtml != null ? timeoutHtml : "<html><body>Cannot load " + url + "</body></html>");
        }
        FileEditorManager.getInstance(project).openComponent(title, new JScrollPane(pane));
    }

    public static void openEditor(Project project, String title, String html) {
        JEditorPane pane = newPane();
        pane.setText(html);
        FileEditorManager.getInstance(project).openComponent(title, new JScrollPane(pane));
    }

    private static JEditorPane newPane() {
        JEditorPane pane = new JEditorPane("text/html", "");
        pane.setEditable(false);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                BrowserUtil.browse(e.getURL());
            }
        });
        return pane;
    }
}
