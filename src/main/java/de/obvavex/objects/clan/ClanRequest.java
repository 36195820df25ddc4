/*
 * Converts one pending clan request, held only as a uuid, to and from a BSON document; Clan builds
 * one per entry of its clanRequests array.
 */
package de.obvavex.objects.clan;

import com.mongodb.client.model.Filters;

import de.obvavex.abstracts.DatabaseObject;

import org.bson.Document;
import org.bson.conversions.Bson;

public class ClanRequest extends DatabaseObject {
    protected String uuid;

    public ClanRequest() {
    }

    @Override
    public void readDataToObject(Document document) {
        this.uuid = document.getString("uuid");
    }

    @Override
    public Document parseDataToDocument() {
        return new Document("uuid",this.uuid);
    }

    @Override
    public Bson createFilter() {
        // Unlike ClanPlayer, matching uses the uuid alone.
        return Filters.eq("uuid",this.uuid);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ClanRequest(String uuid) {
        this.uuid = uuid;
    }
}
