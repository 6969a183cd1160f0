// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.ui.components;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import java.util.Collection;

public class JBList<E> extends JList<E> {
    public JBList(Collection<? extends E> items) {
        super(modelOf(items));
    }

    private static <E> DefaultListModel<E> modelOf(Collection<? extends E> items) {
        DefaultListModel<E> model = new DefaultListModel<>();
        model.addAll(items);
        return model;
    }
}
