// Stand-in for the game's Language: the en_us lang files of every assets namespace on the class path, with
// arguments put into %s, %d and %1$s.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import net.minecraft.network.chat.Component;

public class Language {
    private static Map<String, String> table;

    public static synchronized String get(String key) {
        if (table == null) {
            table = new HashMap<>();
            try {
                Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("file")) {
                        File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                        for (File ns : namespaces == null ? new File[0] : namespaces) {
                            load(new File(ns, "lang/en_us.json").toURI().toURL());
                        }
                    } else if (root.openConnection() instanceof JarURLConnection jar) {
                        try (JarFile file = jar.getJarFile()) {
                            file.stream().filter(e -> e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                                .forEach(e -> load(Language.class.getClassLoader().getResource(e.getName())));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
        }
        return table.getOrDefault(key, key);
    }

    private static void load(URL url) {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            json.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
        } catch (java.io.FileNotFoundException e) {
            // A namespace without an English lang file adds nothing.
        } catch (Exception e) {
            throw new IllegalStateException("Bad lang file " + url, e);
        }
    }

    /**
     * Puts the arguments into the pattern: %s and %d take the next one, %2$s a numbered one, %% a percent sign.
     */
    public static String format(String key, Object[] args) {
        String pattern = get(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char n = pattern.charAt(i + 1);
            if (n == '%') {
                out.append('%');
                i++;
            } else if (n == 's' || n == 'd') {
                out.append(argText(args, next++));
                i++;
            } else if (Character.isDigit(n) && i + 3 < pattern.length() && pattern.charAt(i + 2) == '$') {
                // Only a single-digit index is read here, where the game accepts any number of
                // digits.
                out.append(argText(args, n - '1'));
                i += 3;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argText(Object[] args, int index) {
        if (index < 0 || index >= args.length) {
            // A missing argument becomes empty text here; in the game an index past the arguments
            // is a format error too.
            return "";
        }
        return args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
    }
}
