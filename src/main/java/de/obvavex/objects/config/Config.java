/*
 * A concrete Configuration that passes path, file name and default JSON object on to its
 * superclass unchanged.
 */
package de.obvavex.objects.config;

import com.google.gson.JsonObject;

import de.obvavex.abstracts.Configuration;

public class Config extends Configuration {
    public Config(String path, String fileName, JsonObject defaultObject) {
        super(path, fileName, defaultObject);
    }
}
