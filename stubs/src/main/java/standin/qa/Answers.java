// Stand-in for the Cosmic QA service's answers (not the real LLM): markdown computed from each question or code.
package standin.qa;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Answers {
    private static final Pattern FENCE = Pattern.compile("```([\\w+#.-]*)[ \\t]*\\r?\\n(.*?)(?:\\r?\\n[ \\t]*```|$)", Pattern.DOTALL);
    private static final Pattern METHOD = Pattern.compile(
            "^(\\s*)((?:(?:public|protected|private|static|final|abstract|synchronized|native|default)\\s+)*)"
                    + "(?:<[^>]*>\\s+)?([\\w.$<>\\[\\],?]+(?:\\s*<[^()]*>)?(?:\\[\\])*)\\s+(\\w+)\\s*\\(([^)]*)\\)"
                    + "\\s*(?:throws\\s+[\\w.,\\s]+?)?\\s*(\\{.*|;)?\\s*$");
    private static final Pattern CLASS = Pattern.compile("\\b(?:class|interface|enum|record)\\s+(\\w+)");
    private static final Pattern WORD = Pattern.compile("\\p{L}[\\p{L}\\p{N}_]*");
    private static final Set<String> MODIFIERS = Set.of("public", "protected", "private", "static", "final",
            "abstract", "synchronized", "native", "default");
    private static final Set<String> NOT_NAMES = Set.of("if", "for", "while", "switch", "catch", "synchronized",
            "return", "new", "else", "throw", "try", "do", "assert");
    private static final Set<String> STOP = Set.of("a", "an", "the", "and", "or", "but", "with", "for", "from",
            "into", "of", "to", "in", "on", "at", "by", "is", "are", "was", "were", "be", "been", "this", "that",
            "these", "those", "it", "its", "how", "what", "why", "when", "where", "which", "who", "do", "does", "did",
            "can", "could", "should", "would", "will", "please", "me", "my", "i", "you", "your", "we", "our", "use",
            "using", "about", "write", "generate", "create", "make", "code", "class", "method", "java", "give", "show",
            "explain", "add", "some", "any", "there", "here", "then", "than", "as", "if", "not", "no", "also", "just",
            "only", "so", "has", "have", "new", "all", "each", "every", "one", "two", "want", "need", "like");
    private static final Set<String> KEYWORDS = Set.of("abstract", "boolean", "byte", "case", "catch", "char",
            "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "final", "float",
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native", "new",
            "package", "private", "protected", "public", "return", "short", "static", "super", "switch",
            "synchronized", "this", "throw", "throws", "try", "void", "volatile", "while", "var", "record");

    private Answers() {
    }

    /** An answer handed out part by part over successive polls; refs go with the last part. */
    static final class Stream {
        private final List<String> parts;
        private int next;
        private long lastPoll = System.currentTimeMillis();
        final List<Map<String, Object>> refs;

        Stream(List<String> parts, List<Map<String, Object>> refs) {
            this.parts = parts;
            this.refs = refs;
        }

        synchronized String next() {
            lastPoll = System.currentTimeMillis();
            return next < parts.size() ? parts.get(next++) : "";
        }

        /** Not polled for 5 seconds: the client stopped reading it (a stopped answer sent again starts afresh). */
        synchronized boolean stale() {
            return System.currentTimeMillis() - lastPoll > 5000;
        }

        synchronized boolean done() {
            return next >= parts.size();
        }
    }

    record Split(String prose, String code, String lang) {
    }

    record Method(int line, String indent, String mods, String type, String name, List<String[]> params) {
        boolean constructor() {
            return type == null;
        }

        String signature() {
            List<String> ps = new ArrayList<>();
            for (String[] p : params) {
                ps.add(p[0] + " " + p[1]);
            }
            return name + "(" + String.join(", ", ps) + ")";
        }
    }

    // ---- chat ----

    static Stream chat(String question, String baseUrl) {
        Split split = split(question);
        List<String> terms = keyTerms(split.prose(), 3, 4);
        StringBuilder md = new StringBuilder();
        md.append("### ").append(title(split.prose(), split.code() != null ? "About your code" : "About your question"))
                .append("\n\n");
        if (terms.isEmpty()) {
            md.append("Your question has ").append(question.strip().length()).append(" characters.\n\n");
        } else {
            md.append("Your question is about ").append(join(terms, "**", "**")).append(".\n\n");
            String lower = split.prose().toLowerCase(Locale.ROOT);
            for (String t : terms) {
                int n = count(lower, t.toLowerCase(Locale.ROOT));
                md.append("- **").append(t).append("** appears ").append(n).append(n == 1 ? " time" : " times")
                        .append(" in the question.\n");
            }
            md.append('\n');
        }
        if (split.code() != null) {
            String code = rtrim(split.code());
            List<Method> methods = methods(code);
            String cls = className(code);
            md.append("The code you sent has ").append(lines(code).length).append(" line(s)");
            if (cls != null) {
                md.append(", in class `").append(cls).append('`');
            }
            if (!methods.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (Method m : methods) {
                    names.add(m.name() + "()");
                }
                md.append(", with the method(s) ").append(join(names, "`", "`"));
            }
            md.append(". Here it is with trailing blanks removed:\n\n");
            md.append(fence(code, split.lang()));
        }
        List<Map<String, Object>> refs = new ArrayList<>();
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (String t : terms.subList(0, Math.min(2, terms.size()))) {
            // Each reference's number and id come from the lower-cased term's string hash, and no
            // knowledge base is searched. The same term therefore always yields the same
            // reference, whatever the question.
            int h = t.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffff;
            Map<String, Object> ref = new LinkedHashMap<>();
            ref.put("number", String.format("KB-%05d", h % 100000));
            ref.put("dataSourceId", "standin-kb");
            ref.put("name", t + ".md");
            ref.put("id", Integer.toHexString(h));
            ref.put("segTime", time);
            ref.put("url", baseUrl + "?ref=" + URLEncoder.encode(t, StandardCharsets.UTF_8));
            refs.add(ref);
        }
        if (!refs.isEmpty()) {
            md.append("\nSee the reference(s) below for more on ").append(join(terms.subList(0, refs.size()), "**", "**"))
                    .append(".\n");
        }
        // two lines per poll
        List<String> parts = new ArrayList<>();
        String[] ls = md.toString().split("(?<=\n)");
        for (int i = 0; i < ls.length; i += 2) {
            parts.add(ls[i] + (i + 1 < ls.length ? ls[i + 1] : ""));
        }
        return new Stream(parts, refs);
    }

    // ---- code commands (doprocess) ----

    static String command(String action, String context) {
        Split split = split(context);
        String code = split.code() != null ? split.code() : context.strip();
        String lang = split.lang();
        if (action == null) {
            return null;
        }
        switch (action) {
            case "comment_gen":
                return commentGen(code, lang);
            case "code_explain":
                return explain(code);
            case "code_optimize":
                return optimize(code, lang);
            case "code_gen":
                return codeGen(split);
            case "testcode_gen":
                return testGen(code);
            default:
                return null;
        }
    }

    private static String commentGen(String code, String lang) {
        List<String> out = new ArrayList<>(List.of(lines(code)));
        List<Method> methods = methods(code);
        int added = 0;
        for (int k = methods.size() - 1; k >= 0; k--) {
            Method m = methods.get(k);
            int at = m.line() - 1;
            while (at > 0 && out.get(at - 1).trim().startsWith("@")) {
                at--;
            }
            if (at > 0 && out.get(at - 1).trim().endsWith("*/")) {
                continue; // already has a comment
            }
            String in = m.indent();
            List<String> doc = new ArrayList<>();
            doc.add(in + "/**");
            doc.add(in + " * " + (m.constructor() ? "Creates a new " + m.name() + "." : sentence(words(m.name()))));
            for (String[] p : m.params()) {
                doc.add(in + " * @param " + p[1] + " the " + String.join(" ", words(p[1])));
            }
            if (!m.constructor() && !m.type().equals("void")) {
                doc.add(in + " * @return the " + m.type());
            }
            doc.add(in + " */");
            out.addAll(at, doc);
            added++;
        }
        String head = methods.isEmpty() ? "No method declarations were found, so no comments were added:"
                : "Added comments above " + added + " of " + methods.size() + " method(s):";
        return head + "\n\n" + fence(String.join("\n", out), lang);
    }

    private static String explain(String code) {
        String[] ls = lines(code);
        int nonBlank = 0, statements = 0;
        for (String l : ls) {
            if (!l.isBlank()) {
                nonBlank++;
            }
            if (l.trim().endsWith(";")) {
                statements++;
            }
        }
        StringBuilder md = new StringBuilder("The code has ").append(ls.length).append(" line(s) (")
                .append(nonBlank).append(" non-blank)");
        String cls = className(code);
        if (cls != null) {
            md.append(" and declares class `").append(cls).append('`');
        }
        md.append(".\n\n");
        List<Method> methods = methods(code);
        if (methods.isEmpty()) {
            md.append("It declares no methods; it holds ").append(statements).append(" statement(s).\n");
        } else {
            md.append("It declares ").append(methods.size()).append(" method(s):\n\n");
            for (Method m : methods) {
                md.append("- `").append(m.signature()).append("` (line ").append(m.line()).append("): ")
                        .append(m.constructor() ? "a constructor" : "returns `" + m.type() + "`")
                        .append(", ").append(m.params().size()).append(" parameter(s)");
                if (!m.mods().isBlank()) {
                    md.append(", ").append(m.mods().trim().replaceAll("\\s+", " "));
                }
                md.append(".\n");
            }
        }
        return md.toString();
    }

    private static String optimize(String code, String lang) {
        String[] ls = lines(code);
        int changed = 0;
        for (int i = 0; i < ls.length; i++) {
            String t = ls[i].replaceAll("[ \\t\\u00a0]+$", "");
            if (!t.equals(ls[i])) {
                changed++;
            }
            ls[i] = t;
        }
        String result = String.join("\n", ls).replaceAll("\\n+$", "");
        String head = changed == 0 ? "The code has no trailing blanks; it is unchanged:"
                : "Removed trailing blanks from " + changed + " line(s):";
        return head + "\n\n" + fence(result, lang);
    }

    private static String codeGen(Split split) {
        String request = split.prose().strip();
        List<String> terms = new ArrayList<>();
        for (String t : keyTerms(request, 6, 3)) {
            String id = t.toLowerCase(Locale.ROOT);
            if (id.matches("[a-z_][a-z0-9_]*") && !KEYWORDS.contains(id) && !terms.contains(id)) {
                terms.add(id);
            }
        }
        List<Method> methods = split.code() == null ? List.of() : methods(split.code());
        String name = !terms.isEmpty() ? capitalize(terms.remove(0))
                : !methods.isEmpty() ? capitalize(methods.get(0).name()) + "Holder" : "GeneratedClass";
        StringBuilder c = new StringBuilder();
        c.append("/**\n");
        for (String l : lines(request.isEmpty() ? "Generated from the selected code." : request)) {
            c.append(" * ").append(l.strip().replace("*/", "* /")).append('\n');
        }
        c.append(" */\npublic class ").append(name).append(" {\n");
        for (String f : terms) {
            c.append("    private String ").append(f).append(";\n");
        }
        for (String f : terms) {
            String cap = capitalize(f);
            c.append("\n    public String get").append(cap).append("() {\n        return ").append(f).append(";\n    }\n");
            c.append("\n    public void set").append(cap).append("(String ").append(f).append(") {\n        this.")
                    .append(f).append(" = ").append(f).append(";\n    }\n");
        }
        if (split.code() != null) {
            c.append('\n');
            for (String l : lines(rtrim(split.code()))) {
                c.append(l.isBlank() ? "" : "    " + l).append('\n');
            }
        }
        if (terms.isEmpty() && split.code() == null) {
            c.append("\n    public String describe() {\n        return \"")
                    .append(request.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\\s+", " "))
                    .append("\";\n    }\n");
        }
        c.append("}");
        return "Here is the class `" + name + "` made from your request:\n\n" + fence(c.toString(), "java");
    }

    private static String testGen(String code) {
        String cls = className(code);
        String target = cls != null ? cls : "Code";
        List<Method> tested = new ArrayList<>();
        List<String> ctorArgs = null;
        for (Method m : methods(code)) {
            if (m.constructor() && ctorArgs == null && !m.mods().contains("private")) {
                ctorArgs = new ArrayList<>();
                for (String[] p : m.params()) {
                    ctorArgs.add(defaultValue(p[0]));
                }
            } else if (!m.constructor() && !m.mods().contains("private") && !m.mods().contains("abstract")) {
                tested.add(m);
            }
        }
        StringBuilder c = new StringBuilder();
        c.append("import org.junit.jupiter.api.Test;\n\nimport static org.junit.jupiter.api.Assertions.*;\n\n");
        c.append("public class ").append(target).append("Test {\n");
        Set<String> used = new LinkedHashSet<>();
        for (Method m : tested) {
            String testName = "test" + capitalize(m.name());
            for (int n = 2; !used.add(testName); n++) {
                testName = "test" + capitalize(m.name()) + n;
            }
            List<String> args = new ArrayList<>();
            for (String[] p : m.params()) {
                args.add(defaultValue(p[0]));
            }
            String call = (m.mods().contains("static") ? target : "target") + "." + m.name()
                    + "(" + String.join(", ", args) + ")";
            c.append("\n    @Test\n    void ").append(testName).append("() {\n");
            if (!m.mods().contains("static")) {
                c.append("        ").append(target).append(" target = new ").append(target).append("(")
                        .append(ctorArgs == null ? "" : String.join(", ", ctorArgs)).append(");\n");
            }
            if (m.type().equals("void")) {
                c.append("        assertDoesNotThrow(() -> ").append(call).append(");\n");
            } else if (isPrimitive(m.type())) {
                c.append("        ").append(m.type()).append(" result = ").append(call).append(";\n");
                c.append("        assertEquals(result, ").append(call).append(");\n");
            } else {
                c.append("        ").append(m.type()).append(" result = ").append(call).append(";\n");
                c.append("        assertNotNull(result);\n");
            }
            c.append("    }\n");
        }
        c.append("}");
        String head = tested.isEmpty() ? "No testable (non-private) methods were found; here is an empty test class:"
                : "Here are " + tested.size() + " JUnit test(s), one per method of `" + target + "`:";
        return head + "\n\n" + fence(c.toString(), "java");
    }

    // ---- text helpers ----

    /** Splits a question into prose and code: a fenced block, else the lines from the first to the last code line. */
    static Split split(String text) {
        Matcher f = FENCE.matcher(text);
        if (f.find()) {
            String lang = f.group(1).isEmpty() ? guessLang(f.group(2)) : f.group(1);
            return new Split((text.substring(0, f.start()) + text.substring(f.end())).strip(), f.group(2), lang);
        }
        String[] ls = lines(text);
        int first = -1, last = -1;
        for (int i = 0; i < ls.length; i++) {
            if (isCodeLine(ls[i])) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first < 0) {
            return new Split(text.strip(), null, null);
        }
        StringBuilder prose = new StringBuilder(), code = new StringBuilder();
        for (int i = 0; i < ls.length; i++) {
            (i >= first && i <= last ? code : prose).append(ls[i]).append('\n');
        }
        String c = code.toString().replaceAll("\\n$", "");
        return new Split(prose.toString().strip(), c, guessLang(c));
    }

    private static boolean isCodeLine(String l) {
        String t = l.trim();
        return !t.isEmpty() && (t.endsWith(";") || t.endsWith("{") || t.startsWith("}") || t.startsWith("@")
                || t.startsWith("//") || t.startsWith("/*") || t.startsWith("import ") || t.startsWith("package ")
                || (t.startsWith("<") && t.endsWith(">")) || isMethod(METHOD.matcher(l)));
    }

    private static boolean isMethod(Matcher m) {
        return m.matches() && !NOT_NAMES.contains(m.group(4)) && !NOT_NAMES.contains(m.group(3));
    }

    private static String guessLang(String code) {
        return code.strip().startsWith("<") ? "xml" : "java";
    }

    static List<Method> methods(String code) {
        List<Method> list = new ArrayList<>();
        String[] ls = lines(code);
        for (int i = 0; i < ls.length; i++) {
            Matcher m = METHOD.matcher(ls[i]);
            if (!isMethod(m)) {
                continue;
            }
            String mods = m.group(2), type = m.group(3);
            if (MODIFIERS.contains(type)) { // constructor: the last modifier was taken as the type
                mods = mods + type + " ";
                type = null;
            } else if (m.group(6) == null && mods.isEmpty()) {
                continue; // neither a body nor a modifier: a call, not a declaration
            }
            List<String[]> params = new ArrayList<>();
            for (String p : splitParams(m.group(5))) {
                String q = p.replaceAll("@\\w+(\\([^)]*\\))?\\s*", "").replaceAll("\\bfinal\\s+", "").trim();
                int sp = q.lastIndexOf(' ');
                if (sp > 0) {
                    params.add(new String[]{q.substring(0, sp).trim(), q.substring(sp + 1)});
                }
            }
            list.add(new Method(i + 1, m.group(1), mods, type, m.group(4), params));
        }
        return list;
    }

    private static List<String> splitParams(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
            } else if (c == ',' && depth == 0) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        if (!s.isBlank()) {
            out.add(s.substring(start));
        }
        return out;
    }

    private static String className(String code) {
        Matcher m = CLASS.matcher(code);
        return m.find() ? m.group(1) : null;
    }

    /** Distinct non-stop words of the prose, in order of appearance. */
    static List<String> keyTerms(String prose, int max, int minLen) {
        Set<String> seen = new LinkedHashSet<>();
        List<String> terms = new ArrayList<>();
        Matcher m = WORD.matcher(prose);
        while (m.find() && terms.size() < max) {
            String w = m.group();
            String lw = w.toLowerCase(Locale.ROOT);
            boolean ascii = lw.chars().allMatch(ch -> ch < 128);
            if (STOP.contains(lw) || w.length() < (ascii ? minLen : 2) || !seen.add(lw)) {
                continue;
            }
            terms.add(w.length() > 20 ? w.substring(0, 20) : w);
        }
        return terms;
    }

    private static String title(String prose, String fallback) {
        for (String l : lines(prose)) {
            String t = l.replaceAll("^[#>*\\-\\s]+", "").strip();
            if (!t.isEmpty()) {
                return t.length() > 60 ? t.substring(0, 60) + "…" : t;
            }
        }
        return fallback;
    }

    private static String fence(String code, String lang) {
        return "```" + (lang == null ? "java" : lang) + "\n" + code + "\n```\n";
    }

    private static String rtrim(String code) {
        return String.join("\n", lines(code.replaceAll("[ \\t\\u00a0]+(?=\\r?\\n|$)", ""))).replaceAll("\\n+$", "");
    }

    private static String[] lines(String s) {
        return s.split("\\r?\\n", -1);
    }

    private static int count(String text, String word) {
        int n = 0;
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
            n++;
        }
        return n;
    }

    private static String join(List<String> items, String pre, String post) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                b.append(i == items.size() - 1 ? " and " : ", ");
            }
            b.append(pre).append(items.get(i)).append(post);
        }
        return b.toString();
    }

    private static List<String> words(String identifier) {
        List<String> out = new ArrayList<>();
        for (String w : identifier.split("(?<=[a-z0-9])(?=[A-Z])|_+")) {
            if (!w.isEmpty()) {
                out.add(w.toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    private static String sentence(List<String> words) {
        String s = String.join(" ", words);
        return s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1) + ".";
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static boolean isPrimitive(String type) {
        return Set.of("int", "long", "short", "byte", "double", "float", "boolean", "char").contains(type);
    }

    private static String defaultValue(String type) {
        switch (type) {
            case "int": case "short": case "byte": return "0";
            case "long": return "0L";
            case "double": return "0.0";
            case "float": return "0f";
            case "boolean": return "false";
            case "char": return "'a'";
            case "String": return "\"\"";
            default: return "null";
        }
    }
}
