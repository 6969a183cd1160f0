/*
 * Read-only, multi-line IntelliJ editor field that shows code from a chat reply and can be fed
 * text piece by piece or replaced in full. Both update paths wrap the document change in a command
 * and a write action, then keep the caret from pointing past the end. The base class creates the
 * underlying editor through createEditor, which also stores it in editorEx; scrollToBottom and
 * updateColor leave the editor alone until then. A maxLine above zero fixes the preferred height
 * to that many lines.
 */
package kd.bos.assistant.ui.panel.conversation.message;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;

import kd.bos.assistant.utils.ColorUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 代码文字显示
 */
public class CodeTextField extends EditorTextField implements DynamicEditorPanel {

    //size = 0不会对组建size做处理，
    private int maxLine = 0;

    /**
     * Set only in createEditor, and null before the editor exists.
     */
    private EditorEx editorEx;

    private Color editorBackground;

    /**
     * setViewer(true) makes the field read-only, setOneLineMode(false) allows several lines, and
     * setOpaque(true) keeps the field painting its own background.
     */
    public CodeTextField(String text, Project project, FileType type,int maxLine) {
        super(text, project, type);
        this.maxLine = maxLine;
        setDoubleBuffered(false);
        setOneLineMode(false);
        setViewer(true);

        //不设置背景透明
        setOpaque(true);
    }

    /**
     * Splitting with limit -1 keeps a trailing empty piece, and that piece is dropped when the
     * text ends in a newline. "a\nb" gives 2, "a\nb\n" gives 3 pieces minus 1 = 2, and empty text
     * gives 1.
     */
    public int getAcceptLineCount(){
        String text = getText();
        int lineCount=text.split("\n", -1).length;
        return text.endsWith("\n")?lineCount-1:lineCount;
    }

    public int getAcceptCharCount(){
        String text = getText();
        return text.length();
    }

    @Override
    protected @NotNull EditorEx createEditor() {
        EditorEx editor = super.createEditor();

        // Takes the IDE's global color scheme so highlighting matches the theme, then overrides
        // only the background with the shared editor color.
        EditorColorsScheme global = EditorColorsManager.getInstance().getGlobalScheme();
        editor.setColorsScheme(global);

        editorBackground = ColorUtils.getEditorBackground();
        editor.setBackgroundColor(editorBackground);
        editor.setBorder(JBUI.Borders.empty(5));
        //show scrollbar
        editor.setHorizontalScrollbarVisible(true);
        editor.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        editor.setVerticalScrollbarVisible(true);
        editor.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        this.editorEx=editor;
        return editor;
    }

    /**
     * Appends at the current end of the document. Document changes must run inside a write action,
     * and the surrounding command with the document as group id ties the edit to undo handling. If
     * the caret is at or past the new end afterwards, it is placed exactly at the end.
     */
    @Override
    public void addText(String text) {
        //处理增量回复文档更新
        CommandProcessor.getInstance().executeCommand(getProject(), () ->
                ApplicationManager.getApplication().runWriteAction(() -> {
                    Document myDocument = getDocument();
                    myDocument.insertString(myDocument.getTextLength(), text);

                    Editor editor=getEditor();
                    if (editor!=null){
                        CaretModel caretModel = editor.getCaretModel();
                        if (caretModel.getOffset() >= myDocument.getTextLength()) {
                            caretModel.moveToOffset(myDocument.getTextLength());
                        }
                    }
                }), null, null, UndoConfirmationPolicy.DEFAULT, getDocument());

        this.repaint();
    }

    /**
     * Replaces the whole document in one step; if the caret offset is at or past the new length,
     * for example after a shorter replacement, it is moved to the end.
     */
    @Override
    public void updateText(String text) {
        //处理更新整段回答
        CommandProcessor.getInstance().executeCommand(getProject(), () ->
                ApplicationManager.getApplication().runWriteAction(() -> {
                    Document myDocument = getDocument();
                    myDocument.replaceString(0, myDocument.getTextLength(), text);

                    Editor editor=getEditor();
                    if (editor!=null){
                        CaretModel caretModel = editor.getCaretModel();
                        if (caretModel.getOffset() >= myDocument.getTextLength()) {
                            caretModel.moveToOffset(myDocument.getTextLength());
                        }
                    }
                }), null, null, UndoConfirmationPolicy.DEFAULT, getDocument());

        this.repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Zero keeps the size from the base class; otherwise the height is lines times font line
        // height plus 10 pixels, e.g. 5 lines at 17 pixels give 95.
        if (maxLine==0){
            return size;
        }
        size.height=getLineHeight()*maxLine+10;
        return size;
    }

    @Override
    protected boolean shouldHaveBorder() {
        return false;
    }

    /**
     * Jumps the vertical scrollbar to its maximum; does nothing before the editor has been
     * created.
     */
    public void scrollToBottom() {
        JScrollBar scrollBar = editorEx!=null? editorEx.getScrollPane().getVerticalScrollBar():null;
        if (scrollBar != null){
            int maximum = scrollBar.getMaximum();
            scrollBar.setValue(maximum);
        }
    }

    private int getLineHeight(){
        return getFontMetrics(getFont()).getHeight();
    }

    /**
     * Refreshes the field's background and, only when the editor exists and is not disposed, the
     * editor's background and color scheme.
     */
    public void updateColor() {
        editorBackground = ColorUtils.getEditorBackground();
        setBackground(editorBackground);
        EditorColorsScheme global = EditorColorsManager.getInstance().getGlobalScheme();
        if (editorEx!=null && !editorEx.isDisposed()){
            editorEx.setBackgroundColor(ColorUtils.getEditorBackground());
            editorEx.setColorsScheme(global);
        }
    }
}
