/*
 * Contract for objects that load from and save to a BSON Document and supply a filter for their
 * record.
 */
package de.obvavex.abstracts;

import org.bson.Document;
import org.bson.conversions.Bson;

public abstract class DatabaseObject {

    public abstract void readDataToObject(Document document);

    public abstract Document parseDataToDocument();

    public abstract Bson createFilter();

}
