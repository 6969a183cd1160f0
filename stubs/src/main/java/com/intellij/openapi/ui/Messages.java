// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.ui;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;

public class Messages {
    /** Prints "message: <title> | <message>" to stdout and shows an information dialog (none when headless). */
    public static void showInfoMessage(String message, String title) {
        // Unlike IntelliJ's, this stub prints to stdout.
        System.out.println("message: " + title + " | " + message);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                    message, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
