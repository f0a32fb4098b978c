// Shared by the grammar compiler and local recognition stand-ins in stubs/ (no class of the engine
// library): the compiled "network" is the list of phrases a grammar allows, one JSON line each.
package com.quavador.export;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands grammar text into its phrases. Statements end with ";" or a line end; "$name=expr" defines
 * a rule, any other statement is the top expression (the last one counts). Expressions: words,
 * "a|b", "(..)", "[..]" (optional), "$name" (a rule), "@name" (the phrases of gram_name.bin beside
 * the output), and "/key=value/" after an item, which tags the phrases through it (kept as "sem").
 * The sentence markers \<s\> and \</s\> are dropped. Expansion stops at MAX_PHRASES.
 */
public class GrammarNet {
    public static final int MAX_PHRASES = 10000;
    private static final Pattern RULE = Pattern.compile("^\\s*\\$(\\w+)\\s*=(.*)$", Pattern.DOTALL);

    public static class Phrase {
        public final String text;
        public final JSONObject sem;

        Phrase(String text, JSONObject sem) {
            this.text = text;
            this.sem = sem;
        }
    }

    private final Map<String, String> rules = new HashMap<>();
    private final Map<String, List<Phrase>> expanded = new HashMap<>();
    private final Set<String> expanding = new HashSet<>();
    private final File dir;
    private String src;
    private int pos;

    private GrammarNet(File dir) {
        this.dir = dir;
    }

    /** The phrases of the grammar; dir holds the bins that "@name" refers to. */
    public static List<Phrase> compile(String content, File dir) {
        GrammarNet net = new GrammarNet(dir);
        String top = null;
        String text = content.replace("\\<s\\>", " ").replace("\\<\\/s\\>", " ");
        for (String statement : text.split("[;\\n]")) {
            if (statement.trim().isEmpty()) {
                continue;
            }
            Matcher m = RULE.matcher(statement);
            if (m.matches()) {
                net.rules.put(m.group(1), m.group(2));
            } else {
                top = statement;
            }
        }
        if (top == null) {
            throw new IllegalArgumentException("grammar has no top expression");
        }
        return net.expand(top);
    }

    public static void write(File out, List<Phrase> phrases) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Phrase p : phrases) {
            JSONObject line = new JSONObject();
            try {
                line.put("rec", p.text);
                line.put("sem", p.sem);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            sb.append(line).append('\n');
        }
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(out.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The phrases of a compiled file; a missing or unreadable file has none. */
    public static List<Phrase> read(String path) {
        List<Phrase> phrases = new ArrayList<>();
        if (path == null || !new File(path).isFile()) {
            return phrases;
        }
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject json = new JSONObject(line);
                JSONObject sem = json.optJSONObject("sem");
                phrases.add(new Phrase(json.optString("rec"), sem != null ? sem : new JSONObject()));
            }
        } catch (IOException | JSONException e) {
            phrases.clear();
        }
        return phrases;
    }

    private List<Phrase> expand(String expression) {
        String savedSrc = src;
        int savedPos = pos;
        src = expression;
        pos = 0;
        List<Phrase> result = alternatives();
        skipSpace();
        if (pos < src.length()) {
            throw new IllegalArgumentException("unexpected '" + src.charAt(pos) + "' in " + expression);
        }
        src = savedSrc;
        pos = savedPos;
        return result;
    }

    private List<Phrase> alternatives() {
        List<Phrase> all = new ArrayList<>(sequence());
        skipSpace();
        while (pos < src.length() && src.charAt(pos) == '|') {
            pos++;
            for (Phrase p : sequence()) {
                if (all.size() < MAX_PHRASES) {
                    all.add(p);
                }
            }
            skipSpace();
        }
        return all;
    }

    private List<Phrase> sequence() {
        List<Phrase> result = new ArrayList<>();
        result.add(new Phrase("", new JSONObject()));
        while (true) {
            List<Phrase> item = item();
            if (item == null) {
                return result;
            }
            List<Phrase> joined = new ArrayList<>();
            for (Phrase a : result) {
                for (Phrase b : item) {
                    if (joined.size() < MAX_PHRASES) {
                        joined.add(new Phrase(join(a.text, b.text), merge(a.sem, b.sem)));
                    }
                }
            }
            result = joined;
        }
    }

    private List<Phrase> item() {
        skipSpace();
        if (pos >= src.length()) {
            return null;
        }
        char c = src.charAt(pos);
        List<Phrase> item;
        if (c == '(' || c == '[') {
            pos++;
            item = alternatives();
            char close = c == '(' ? ')' : ']';
            if (pos >= src.length() || src.charAt(pos) != close) {
                throw new IllegalArgumentException("missing '" + close + "' in " + src);
            }
            pos++;
            if (c == '[') {
                item.add(new Phrase("", new JSONObject()));
            }
        } else if (c == '$' || c == '@') {
            pos++;
            String name = word();
            item = c == '$' ? rule(name) : read(new File(dir, "gram_" + name + ".bin").getPath());
        } else if (c == ')' || c == ']' || c == '|' || c == '/') {
            return null;
        } else {
            item = new ArrayList<>();
            item.add(new Phrase(word(), new JSONObject()));
        }
        // tags after the item
        skipSpace();
        while (pos < src.length() && src.charAt(pos) == '/') {
            int end = src.indexOf('/', pos + 1);
            if (end < 0) {
                throw new IllegalArgumentException("unclosed tag in " + src);
            }
            String[] kv = src.substring(pos + 1, end).split("=", 2);
            pos = end + 1;
            for (Phrase p : item) {
                try {
                    p.sem.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            skipSpace();
        }
        return item;
    }

    private List<Phrase> rule(String name) {
        List<Phrase> done = expanded.get(name);
        if (done == null) {
            String body = rules.get(name);
            if (body == null || !expanding.add(name)) {
                throw new IllegalArgumentException("undefined or recursive rule $" + name);
            }
            done = expand(body);
            expanding.remove(name);
            expanded.put(name, done);
        }
        // copies, so that tags put on this use stay with it
        List<Phrase> copies = new ArrayList<>();
        for (Phrase p : done) {
            copies.add(new Phrase(p.text, merge(p.sem, new JSONObject())));
        }
        return copies;
    }

    private String word() {
        StringBuilder sb = new StringBuilder();
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (Character.isWhitespace(c) || "()[]|$@/".indexOf(c) >= 0) {
                break;
            }
            if (c == '\\' && pos + 1 < src.length()) {
                pos++;
                c = src.charAt(pos);
            }
            sb.append(c);
            pos++;
        }
        return sb.toString();
    }

    private void skipSpace() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
    }

    // words of Latin letters or digits keep a space between them; other text joins directly
    private static String join(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a + b;
        }
        boolean latin = Character.isLetterOrDigit(a.charAt(a.length() - 1)) && a.charAt(a.length() - 1) < 128
                && Character.isLetterOrDigit(b.charAt(0)) && b.charAt(0) < 128;
        return latin ? a + " " + b : a + b;
    }

    private static JSONObject merge(JSONObject a, JSONObject b) {
        JSONObject out = new JSONObject();
        try {
            for (JSONObject from : new JSONObject[]{a, b}) {
                for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
                    String key = it.next();
                    out.put(key, from.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }
}
