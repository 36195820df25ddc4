/*
 * Keeps a JSON settings file named fileName.json in a given directory and mirrors it in the
 * in-memory root object. The constructor creates the directory if needed. It then either writes
 * the default object to a new file or loads the existing file; in the second case the defaults are
 * not merged in. The typed getters only read root, so edits on disk are seen only after
 * loadConfig, and changes to root reach disk only through saveConfig.
 */
package de.obvavex.abstracts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class Configuration {

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File configFile;
    /**
     * Starts empty, so a missing file with a null default is saved as an empty JSON object.
     */
    private JsonObject root = new JsonObject();

    public Configuration(String path, String fileName, JsonObject defaultObject){

        File rootFile = new File(path);
        configFile = new File(rootFile, fileName + ".json");

        if(!rootFile.exists())
            rootFile.mkdirs();

        if(!configFile.exists()){

            if(defaultObject != null)
                root = defaultObject;

            saveConfig();

        }else {

            loadConfig();

        }
    }

    public void loadConfig() {
        try {
            JsonReader reader = new JsonReader(new FileReader(configFile));
            // Replaces root wholesale. On an IOException the stack trace is printed and root keeps
            // its previous value.
            root = gson.fromJson(reader, JsonObject.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveConfig() {
        try {
            FileWriter fileWriter = new FileWriter(configFile);
            // Overwrites the whole file with the pretty-printed root.
            fileWriter.write(gson.toJson(root));
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * JsonObject.get returns null for an absent key, so every typed getter throws a
     * NullPointerException for a missing key. A value that cannot be converted also throws.
     */
    public Integer getInteger(String key){
        return root.get(key).getAsInt();
    }

    public String getString(String key){
        return root.get(key).getAsString();
    }

    public Long getLong(String key){
        return root.get(key).getAsLong();
    }

    public Double getDouble(String key){
        return root.get(key).getAsDouble();
    }

    public Gson getGson() {
        return gson;
    }

    public File getConfigFile() {
        return configFile;
    }

    public JsonObject getRoot() {
        return root;
    }
}
