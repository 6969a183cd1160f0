// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A language by id and display name; every instance registers itself. */
public class Language {
    private static final Map<String, Language> REGISTERED = new LinkedHashMap<>();

    private final String id;
    private final String displayName;

    /** Stand-in constructor: id and display name. */
    public Language(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
        synchronized (REGISTERED) {
            // A repeated id replaces the earlier language here, while IntelliJ throws on a
            // duplicate language id.
            REGISTERED.put(id, this);
        }
    }

    public String getID() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The file type of this language, or null when none is registered. */
    public LanguageFileType getAssociatedFileType() {
        return FileTypeManager.getInstance().findFileTypeByLanguage(this);
    }

    public static Collection<Language> getRegisteredLanguages() {
        FileTypeManager.getInstance(); // makes the standard languages
        synchronized (REGISTERED) {
            return new ArrayList<>(REGISTERED.values());
        }
    }

    @Override
    public String toString() {
        return "Language: " + id;
    }
}
