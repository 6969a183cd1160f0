package kd.bos.assistant.utils;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.assistant.bean.EditorFileInfo;
import kd.bos.assistant.manager.LogManager;

import org.apache.commons.lang.StringUtils;

public class DocumentUtils {
    /**
     * Language name corresponds to vscode languageId language mapping
     */
    private static final Map<String, String> languageMap = new HashMap<String, String>() {{
        // Keys are IDE language display names (see the getDisplayName lookup in findLanguageId);
        // values are VS Code languageId strings.
        put("ObjectiveC", "c");
        put("C", "c");
        put("C++", "cpp");
        put("CPP", "cpp");
        put("C/C++", "cpp");
        put("CSS", "css");
        put("Go", "go");
        put("Golang", "go");
        put("HTML", "html");
        put("XHTML", "html");
        put("Java", "java");
        put("JavaScript", "javascript");
        put("ECMAScript 6", "javascript");
        put("JavaScript JSX", "javascriptreact");
        put("TypeScript JSX", "typescriptreact");
        put("TypeScript TSX", "typescriptreact");
        put("Python", "python");
        put("SCSS", "scss");
        put("SQL", "sql");
        put("TypeScript", "typescript");
        put("PHP", "php");
        put("Ruby", "ruby");
        put("ruby", "ruby");
        put("Kotlin", "kotlin");
        put("Markdown", "markdown");
        put("Rust", "rust");
        put("Shell Script", "shellscript");
        put("Vue", "vue");
        put("YAML", "yaml");
        put("XML", "xml");
        put("JSON", "json");
    }};

    /**
     * Suffix file corresponds to vscode languageId language mapping
     */
    private static final Map<String, String> suffixLanguageMap = new HashMap<String, String>() {{
        // Keys are file extensions without the dot and are matched case-sensitively, so "MD" finds
        // nothing.
        put("abap", "abap");
        put("bat", "bat");
        put("bib", "bibtex");
        put("clj", "clojure");
        put("coffee", "coffeescript");
        put("c", "c");
        put("cpp", "cpp");
        put("cs", "csharp");
        // A later put replaces this entry, so "yml" ends up mapped to "yaml".
        put("yml", "dockercompose");
        put("css", "css");
        put("cu", "cuda-cpp");
        put("diff", "diff");
        put("dockerfile", "dockerfile");
        put("fs", "fsharp");
        put("gitcommit", "git-commit");
        put("gitrebase", "git-rebase");
        put("go", "go");
        put("groovy", "groovy");
        put("hbs", "handlebars");
        put("haml", "haml");
        put("html", "html");
        put("ini", "ini");
        put("java", "java");
        put("js", "javascript");
        put("jsx", "javascriptreact");
        put("json", "json");
        put("jsonc", "jsonc");
        put("jl", "julia");
        // A later put replaces this entry, so "tex" ends up mapped to "tex".
        put("tex", "latex");
        put("less", "less");
        put("lua", "lua");
        put("makefile", "makefile");
        put("md", "markdown");
        put("m", "objective-c");
        put("mm", "objective-cpp");
        put("pl", "perl");
        put("php", "php");
        put("txt", "plaintext");
        put("ps1", "powershell");
        put("jade", "jade");
        put("pug", "pug");
        put("py", "python");
        put("r", "r");
        put("cshtml", "razor");
        put("rb", "ruby");
        put("rs", "rust");
        put("scss", "scss");
        put("sass", "scss");
        put("shader", "shaderlab");
        put("sh", "shellscript");
        put("slim", "slim");
        put("sql", "sql");
        put("styl", "stylus");
        put("swift", "swift");
        put("ts", "typescript");
        put("tsx", "typescriptreact");
        put("tex", "tex");
        put("vb", "vb");
        put("vue", "vue");
        put("xml", "xml");
        put("xsl", "xsl");
        put("yaml", "yaml");
        put("yml", "yaml");
        put("cmd", "bat");
    }};

    /**
     * Get document line number
     *
     * @param pos      Character offset
     * @param document Document
     * @return Line number
     */
    public static int getLineNumber(int pos, Document document) {
        int offset = pos;
        // Offsets at or past the end are clamped to the last character: length 10 with pos 10
        // gives offset 9. An empty document passes pos through unchanged.
        if (document.getTextLength() > 0 && pos >= document.getTextLength()) {
            offset = document.getTextLength() - 1;
        }
        return document.getLineNumber(offset);
    }

    /**
     * Gets the number of leading whitespace characters of a string
     *
     * @param line String
     * @return Indent
     */
    public static int getLineIndent(String line) {
        // \s also matches tabs, and each counts as one, so "\t  x" gives 3.
        Matcher matcher = Pattern.compile("^\\s+").matcher(line);
        return !matcher.find() ? 0 : matcher.group().length();
    }

    /**
     * Lookups run in order and the first non-null result wins. The last step falls back to the
     * lower-cased language ID; "" is returned only if that is null.
     */
    public static String findLanguageId(PsiFile psiFile) {
        String languageId;
        CharSequence fileExtension = FileUtilRt.getExtension(psiFile.getName(), null);
        languageId = languageMap.getOrDefault(fileExtension != null ? getLanguageBySuffix((String) fileExtension) : null, null);
        if (languageId == null) {
            // A file without an extension is looked up as "", which has no entry.
            languageId = getLanguageBySuffix(psiFile.getVirtualFile().getExtension() != null ? psiFile.getVirtualFile().getExtension() : "");
        }
        if (languageId == null) {
            languageId = languageMap.getOrDefault(psiFile.getLanguage().getDisplayName(), null);
        }
        if (languageId == null) {
            languageId = psiFile.getLanguage().getID().toLowerCase();
        }
        return languageId != null ? languageId : "";
    }

    public static String getLanguageBySuffix(String suffix) {
        return suffixLanguageMap.getOrDefault(suffix, null);
    }

    /**
     * File information
     *
     * @param project  Current project
     * @param editor   Editor
     * @return File information
     */
    public static EditorFileInfo getFileInfo(Project project, Editor editor) {
        // Returns null for a disposed project, when no editor is given or selected, or on any
        // exception.
        if (project.isDisposed()) {
            return null;
        }
        try {
            Editor currentEditor = editor;
            if (editor == null) {
                currentEditor = FileEditorManager.getInstance(project).getSelectedTextEditor();
                if (currentEditor == null) {
                    return null;
                }
            }
            final Document document = currentEditor.getDocument();
            final PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
            String filePath = "";
            String language = "";
            if (psiFile != null && psiFile.getVirtualFile() != null) {
                String fileName = getFileName(psiFile.getVirtualFile(), project);
                filePath = fileName != null ? fileName : "";
                language = findLanguageId(psiFile);
            }
            // The selected text comes from the project's selected editor, which need not be
            // currentEditor.
            return new EditorFileInfo(currentEditor, document, getSelectedText(project), psiFile != null ? psiFile.getName() : "", filePath, language);
        } catch (Exception ex) {
            LogManager.warn(DocumentUtils.class, "get file info failed, e: " + ex);
        }
        return null;
    }

    /**
     * Get file name
     *
     * @param virtualFile Virtualfile
     * @param project Project
     * @return File name
     */
    public static String getFileName(VirtualFile virtualFile, Project project) {
        try {
            // Returns a '/'-separated path relative to the source root, otherwise relative to the
            // content root. For example, src/main/java/a/B.java under source root src/main/java
            // gives "a/B.java". Returns null when the file is under neither root or on an
            // exception.
            ProjectFileIndex projectFileIndex = ProjectFileIndex.SERVICE.getInstance(project);
            // Get the source path and try to get the path for the file that corresponds to the source file
            VirtualFile sourceRoot = projectFileIndex.getSourceRootForFile(virtualFile);
            if (sourceRoot != null) {
                return VfsUtilCore.getRelativePath(virtualFile, sourceRoot, '/');
            }
            // If the source path is not obtained, try to get the project root path to obtain the relative path
            VirtualFile projectRoot = projectFileIndex.getContentRootForFile(virtualFile);
            if (projectRoot != null) {
                return VfsUtilCore.getRelativePath(virtualFile, projectRoot, '/');
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Gets the selected text in the editor
     *
     * @param project The current project
     * @return select text
     */
    public static String getSelectedText(Project project) {
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        if (editor == null) {
            return "";
        }
        if (!editor.getSelectionModel().hasSelection()) {
            return "";
        }
        return editor.getSelectionModel().getSelectedText() != null ? editor.getSelectionModel().getSelectedText() : "";
    }

    /**
     * Gets the text of the editor visualization area
     *
     * @param editor Editor
     * @return Editor visualization area
     */
    public static String getEditorVisualText(Editor editor) {
        try {
            // Null when the range cannot be computed or its text cannot be read.
            return getEditorVisualRange(editor) == null ? null : editor.getDocument().getText(getEditorVisualRange(editor));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Gets the range of the editor visualization area
     *
     * @param editor editor
     * @return Range of editor visualization area
     */
    public static TextRange getEditorVisualRange(Editor editor) {
        try {
            // Visual lines are pixel offset divided by line height, using integer division. With
            // line height 20, top y 100 and height 400, the lines are 5 to 25. Both ends use
            // column 0, so the range stops at the start of the end line.
            VisualPosition visibleStartPosition = new VisualPosition(editor.getScrollingModel().getVisibleArea().getLocation().y / editor.getLineHeight(), 0);
            VisualPosition visibleEndPosition = new VisualPosition((int) ((editor.getScrollingModel().getVisibleArea().getLocation().y + editor.getScrollingModel().getVisibleArea().getHeight()) / editor.getLineHeight()), 0);
            int visibleStartOffset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(visibleStartPosition));
            int visibleEndOffset = editor.logicalPositionToOffset(editor.visualToLogicalPosition(visibleEndPosition));
            return new TextRange(visibleStartOffset, visibleEndOffset);
        } catch (Exception ex) {
            // Any exception while mapping positions yields null.
            return null;
        }
    }

    /**
     * Automatic indentation adjustment
     *
     * @param document   documentation
     * @param offset     Character position
     * @param line       Line number
     * @param insertCode Insert code
     * @return Source code
     */
    public static String formatCodeIndent(Document document, int offset, int line, String insertCode) {
        // Example: line "    foo" (indent 4) and insertCode "  a\nb" (indent 2). Since 4 > 2,
        // leading whitespace is stripped, giving "a\nb", and then "a\n    b". lineEndOffset
        // excludes the line separator.
        int lineStartOffset = document.getLineStartOffset(line);
        int lineEndOffset = document.getLineEndOffset(line);
        String lineText = document.getText(new TextRange(lineStartOffset, lineEndOffset));
        int lineIndent = getLineIndent(lineText);
        int insertIndent = getLineIndent(insertCode);
        // If the current line has no indent, use the indent of the content to insert
        if (lineIndent == 0) {
            lineIndent = insertIndent;
        }
        // If content on the current line indents larger than the content to insert indents, the whitespace characters before the content to insert are removed
        if (lineIndent > insertIndent) {
            // Without MULTILINE, ^ matches only at input start, so only the first line loses its
            // leading whitespace.
            insertCode = insertCode.replaceAll("^\\s+", "");
        }

        // Add the line indent after every newline in the content to insert
        insertCode = insertCode.replaceAll("\n", "\n" + StringUtils.repeat(" ", lineIndent));

        return insertCode;
    }
}
