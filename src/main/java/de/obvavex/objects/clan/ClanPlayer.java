/*
 * Converts one clan member, a uuid and a name, to and from a BSON document; Clan builds one of
 * these per entry of its clanPlayers array.
 */
package de.obvavex.objects.clan;

import com.mongodb.client.model.Filters;

import de.obvavex.abstracts.DatabaseObject;

import org.bson.Document;
import org.bson.conversions.Bson;

public class ClanPlayer extends DatabaseObject {
    protected String uuid;
    protected String name;

    public ClanPlayer() {
        super();
    }

    @Override
    public void readDataToObject(Document document) {
        this.uuid = document.getString("uuid");
        this.name = document.getString("name");
    }

    @Override
    public Document parseDataToDocument() {
        return new Document("uuid", this.uuid)
                .append("name", this.name);
    }

    @Override
    public Bson createFilter() {
        // Matches a stored member by either uuid or name, so a renamed player is still found by
        // uuid, and a name reused under another uuid matches too.
        return Filters.or(Filters.eq("uuid", this.uuid),
                Filters.eq("name", this.name));
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ClanPlayer(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }
}
