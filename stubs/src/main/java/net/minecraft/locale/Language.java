// Stand-in for the game's language table: en_us.json of every mod found on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {

    /**
     * Only %s and %n$s are filled in; unlike the game, %% is not turned into a single percent
     * sign.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    private Language() {
        Gson gson = new Gson();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                String modId = read(gson, mods.nextElement()).get("id").getAsString();
                URL lang = loader.getResource("assets/" + modId + "/lang/en_us.json");
                if (lang == null) continue;
                read(gson, lang).entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
    }

    private static JsonObject read(Gson gson, URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonObject.class);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The key's text with %s and %1$s filled from args; an unknown key prints as itself. */
    public String format(String key, Object[] args) {
        String pattern = table.get(key);
        if (pattern == null) return key;
        Matcher matcher = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            String value = index >= 0 && index < args.length ? String.valueOf(args[index]) : "";
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
