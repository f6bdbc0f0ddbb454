/*
 * The stand-in server's data: each <name>.json file of the data folder is one entry, named
 * <name>; the folder's files/ sub-folder holds the files that it serves under /files/. Changes that
 * clients make stay in memory for as long as the server runs.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, JsonElement> entries = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    final File folder;

    Store(File folder) {
        this.folder = folder;
        File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                entries.put(file.getName().replace(".json", ""), JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalArgumentException("Can't read " + file, e);
            }
        }
    }

    /** The entry's object, made empty when the folder has none. */
    public synchronized JsonObject object(String name) {
        JsonElement entry = entries.get(name);
        if (entry == null) {
            entry = new JsonObject();
            entries.put(name, entry);
        }
        return entry.getAsJsonObject();
    }

    /** The array under the key of the entry's object, made empty when there is none. */
    public synchronized JsonArray array(String name, String key) {
        JsonObject object = object(name);
        if (!object.has(key)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    /** A file that a client sent, or one of the folder's files/; null when there is none. */
    public synchronized byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        File file = folder == null || path.contains("..") ? null : new File(new File(folder, "files"), path);
        return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    synchronized void putFile(String path, byte[] data) {
        uploads.put(path, data);
    }
}
