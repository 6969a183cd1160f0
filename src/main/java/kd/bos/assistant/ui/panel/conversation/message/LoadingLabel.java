/*
 * Label that animates a trailing row of dots on a Swing timer between calls to start and stop.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.ui.components.JBLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class LoadingLabel extends JBLabel{
    private static final int MAX_DOTS = 3;
    private int dotCount = 0;
    private Timer timer;

    public LoadingLabel(String text) {
        super(text);
        // Every 500 ms the label shows the base text plus dotCount dots, then the count advances
        // 0,1,2,3,0, so the first tick shows no dots.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                StringBuilder sb = new StringBuilder(text);
                for (int i = 0; i < dotCount; i++) {
                    sb.append(".");
                }
                setText(sb.toString());
                dotCount = (dotCount + 1) % (MAX_DOTS + 1);
            }
        });
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }
}
