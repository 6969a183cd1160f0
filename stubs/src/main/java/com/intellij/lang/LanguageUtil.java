// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LanguageUtil {
    private LanguageUtil() {
    }

    /** Languages that have a file type. */
    public static Collection<Language> getFileLanguages() {
        List<Language> result = new ArrayList<>();
        for (Language language : Language.getRegisteredLanguages()) {
            if (language.getAssociatedFileType() != null) {
                result.add(language);
            }
        }
        return result;
    }
}
