/*
 * Converts a clan to and from a BSON document: its id, owner, name and tag, plus member and
 * request lists that ClanPlayer and ClanRequest convert entry by entry. readDataToObject fills the
 * fields from a stored document, parseDataToDocument builds one, and createFilter yields the query
 * for the stored copy. The lists are held and handed out by reference, so changes made through
 * them show up in the next document built.
 */
package de.obvavex.objects.clan;

import com.mongodb.client.model.Filters;

import de.obvavex.abstracts.DatabaseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

public class Clan extends DatabaseObject {
    /**
     * Each clan built with the no-arg constructor gets a fresh random UUID string;
     * readDataToObject and the full constructor overwrite it.
     */
    protected String clanID = UUID.randomUUID().toString();
    protected String clanOwner, clanName, clanTag;
    /**
     * Starting empty lets a new clan serialize to empty arrays.
     */
    protected List<ClanPlayer> clanPlayers = new ArrayList<>();
    protected List<ClanRequest> clanRequests = new ArrayList<>();

    public Clan() {
        super();
    }

    @Override
    public void readDataToObject(Document document) {
        this.clanID = document.getString("clanID");
        this.clanOwner = document.getString("clanOwner");
        this.clanName = document.getString("clanName");
        this.clanTag = document.getString("clanTag");

        // Entries are appended to the current lists rather than replacing them. getList returns
        // null for an absent key, and forEach then throws, so the document needs both arrays.
        List<Document> clanPlayerDocument = document.getList("clanPlayers", Document.class);
        clanPlayerDocument.forEach(clanPlayer -> {
            ClanPlayer clanPlayerInternal = new ClanPlayer();
            clanPlayerInternal.readDataToObject(clanPlayer);
            clanPlayers.add(clanPlayerInternal);
        });

        List<Document> clanRequestsDocument = document.getList("clanRequests", Document.class);
        clanRequestsDocument.forEach(clanRequest -> {
            ClanRequest clanRequestInternal = new ClanRequest();
            clanRequestInternal.readDataToObject(clanRequest);
            clanRequests.add(clanRequestInternal);
        });
    }

    @Override
    public Document parseDataToDocument() {
        // These locals shadow the fields, hence the explicit this below.
        List<Document> clanPlayers = new ArrayList<>();
        List<Document> clanRequests = new ArrayList<>();
        this.clanPlayers.forEach(clanPlayer -> clanPlayers.add(clanPlayer.parseDataToDocument()));
        this.clanRequests.forEach(clanRequest -> clanRequests.add(clanRequest.parseDataToDocument()));


        // The keys match those read in readDataToObject, so a written document reads back to the
        // same values.
        return new Document("clanID", this.clanID)
                .append("clanOwner", this.clanOwner)
                .append("clanName", this.clanName)
                .append("clanTag", this.clanTag)
                .append("clanPlayers", clanPlayers)
                .append("clanRequests", clanRequests);
    }

    @Override
    public Bson createFilter() {
        // Matches a document sharing any one of id, owner or name, so a new clan whose owner is
        // already stored still finds that owner's document.
        return Filters.or(Filters.eq("clanID", this.clanID),
                Filters.eq("clanOwner", this.clanOwner),
                Filters.eq("clanName", this.clanName));
    }

    public String getClanID() {
        return clanID;
    }

    public String getClanOwner() {
        return clanOwner;
    }

    public String getClanName() {
        return clanName;
    }

    public String getClanTag() {
        return clanTag;
    }

    /**
     * Returns the live list; adding to it changes what parseDataToDocument writes.
     */
    public List<ClanPlayer> getClanPlayers() {
        return clanPlayers;
    }

    public List<ClanRequest> getClanRequests() {
        return clanRequests;
    }

    public void setClanID(String clanID) {
        this.clanID = clanID;
    }

    public void setClanOwner(String clanOwner) {
        this.clanOwner = clanOwner;
    }

    public void setClanName(String clanName) {
        this.clanName = clanName;
    }

    public void setClanTag(String clanTag) {
        this.clanTag = clanTag;
    }

    public void setClanPlayers(List<ClanPlayer> clanPlayers) {
        this.clanPlayers = clanPlayers;
    }

    public void setClanRequests(List<ClanRequest> clanRequests) {
        this.clanRequests = clanRequests;
    }

    /**
     * Stores both lists by reference, without copying.
     */
    public Clan(String clanID, String clanOwner, String clanName, String clanTag, List<ClanPlayer> clanPlayers, List<ClanRequest> clanRequests) {
        this.clanID = clanID;
        this.clanOwner = clanOwner;
        this.clanName = clanName;
        this.clanTag = clanTag;
        this.clanPlayers = clanPlayers;
        this.clanRequests = clanRequests;
    }
}
