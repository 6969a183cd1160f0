// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

import java.util.List;
import java.util.Locale;

/** The file type of a language, with its extensions (the first is the default). */
public class LanguageFileType implements FileType {
    private final Language language;
    private final List<String> extensions;

    /** Stand-in constructor: the language and its file extensions, without dots. */
    public LanguageFileType(Language language, String defaultExtension, String... moreExtensions) {
        this.language = language;
        List<String> all = new java.util.ArrayList<>();
        all.add(defaultExtension.toLowerCase(Locale.ROOT));
        for (String extension : moreExtensions) {
            all.add(extension.toLowerCase(Locale.ROOT));
        }
        this.extensions = List.copyOf(all);
    }

    public Language getLanguage() {
        return language;
    }

    /** Stand-in: every extension of this type, lower case. */
    public List<String> getExtensions() {
        return extensions;
    }

    @Override
    public String getName() {
        // This stub upper-cases the language ID; in IntelliJ each LanguageFileType subclass
        // supplies its own name.
        return language.getID().toUpperCase(Locale.ROOT);
    }

    @Override
    public String getDefaultExtension() {
        return extensions.get(0);
    }

    @Override
    public String getDisplayName() {
        return language.getDisplayName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
