/*
 * Opens one MongoDB client from the config's user, password, host and port, authenticating against
 * the admin database, and exposes that client and the database named by the config's "database"
 * key.
 */
package de.obvavex.database;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;

import de.obvavex.objects.config.Config;

public class DatabaseManager {

    /**
     * Created once in the constructor; the connection is made when this object is built, not on
     * first use.
     */
    private final MongoClient mongoClient;
    public MongoDatabase mongoDatabase;

    public DatabaseManager(Config config) {
        // Config values are joined into the URI as they are, so a value containing ':', '@' or '/'
        // changes how the URI is split.
        mongoClient = new MongoClient(new MongoClientURI("mongodb://" + config.getString("user") + ":" + config.getString("password") + "@" + config.getString("host") + ":" + config.getInteger("port") + "/?authSource=admin"));
        this.mongoDatabase = mongoClient.getDatabase(config.getString("database"));

    }

    public MongoClient getMongoClient() {
        return mongoClient;
    }

    public MongoDatabase getMongoDatabase() {
        return mongoDatabase;
    }
}
