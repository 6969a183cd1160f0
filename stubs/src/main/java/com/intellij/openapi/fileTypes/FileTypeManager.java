// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;

import java.util.List;
import java.util.Locale;

/** A handful of languages known by extension; anything else is {@link UnknownFileType#INSTANCE}. */
public class FileTypeManager {
    /**
     * Only these ten types exist here, so any other extension gives UnknownFileType; the real
     * FileTypeManager knows every type that the IDE and its installed plugins register.
     */
    private static final List<LanguageFileType> TYPES = List.of(
            new LanguageFileType(new Language("JAVA", "Java"), "java"),
            new LanguageFileType(new Language("kotlin", "Kotlin"), "kt", "kts"),
            new LanguageFileType(new Language("XML", "XML"), "xml", "xsd", "xsl"),
            new LanguageFileType(new Language("JSON", "JSON"), "json"),
            new LanguageFileType(new Language("JavaScript", "JavaScript"), "js", "mjs", "cjs"),
            new LanguageFileType(new Language("Python", "Python"), "py"),
            new LanguageFileType(new Language("SQL", "SQL"), "sql"),
            new LanguageFileType(new Language("HTML", "HTML"), "html", "htm"),
            new LanguageFileType(new Language("Markdown", "Markdown"), "md", "markdown"),
            new LanguageFileType(new Language("TEXT", "Plain text"), "txt"));

    public static FileTypeManager getInstance() {
        return ApplicationManager.getApplication().getService(FileTypeManager.class);
    }

    /** The type registered for the extension (no dot, any case), else UnknownFileType.INSTANCE. */
    public FileType getFileTypeByExtension(String extension) {
        String wanted = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        for (LanguageFileType type : TYPES) {
            if (type.getExtensions().contains(wanted)) {
                return type;
            }
        }
        return UnknownFileType.INSTANCE;
    }

    public FileType getFileTypeByFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
    }

    public LanguageFileType findFileTypeByLanguage(Language language) {
        for (LanguageFileType type : TYPES) {
            if (type.getLanguage() == language) {
                return type;
            }
        }
        return null;
    }
}
