/*
 * Stand-in for a MongoDB server, for running and testing ClanSystem where no MongoDB server can be had.
 * Storage and the wire protocol are mongo-java-server's in-memory backend; this class adds only the
 * SCRAM-SHA-1 login (saslStart, then saslContinue) that the MongoDB driver makes with a user and password.
 */
package de.obvavex.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MongoStandIn extends MemoryBackend {

    private static final int ITERATIONS = 10000;
    private final byte[] salt = new byte[16];
    private final byte[] saltedPassword;
    // client-first-message-bare + "," + server-first-message, per connection between the two steps
    private final Map<Channel, String> conversations = new ConcurrentHashMap<>();

    public MongoStandIn(String user, String password) {
        new SecureRandom().nextBytes(salt);
        try {
            // MongoDB's SCRAM-SHA-1 password is hex(MD5(user + ":mongo:" + password)).
            String digest = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(UTF_8)));
            saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(digest.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MongoServer start(String host, int port, String user, String password) {
        MongoServer server = new MongoServer(new MongoStandIn(user, password));
        server.bind(host, port);
        return server;
    }

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        // The mechanism named in saslStart is not read, so every login is answered as SCRAM-SHA-1;
        // a MongoDB server also offers SCRAM-SHA-256 and answers by the mechanism asked for.
        if (command.equals("saslStart")) {
            String clientFirstBare = payload(query).substring("n,,".length());
            String serverFirst = "r=" + attribute(clientFirstBare, "r") + UUID.randomUUID() + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
            conversations.put(channel, clientFirstBare + "," + serverFirst);
            return reply(serverFirst, false);
        }
        if (command.equals("saslContinue")) {
            String clientFinal = payload(query);
            String authMessage = conversations.remove(channel) + "," + clientFinal.substring(0, clientFinal.indexOf(",p="));
            byte[] storedKey = sha1(hmac(saltedPassword, "Client Key"));
            byte[] clientKey = Base64.getDecoder().decode(attribute(clientFinal, "p"));
            byte[] clientSignature = hmac(storedKey, authMessage);
            for (int i = 0; i < Math.min(clientKey.length, clientSignature.length); i++) {
                clientKey[i] ^= clientSignature[i];
            }
            if (!MessageDigest.isEqual(sha1(clientKey), storedKey)) {
                return new Document("ok", 0.0).append("errmsg", "Authentication failed.")
                        .append("code", 18).append("codeName", "AuthenticationFailed");
            }
            return reply("v=" + Base64.getEncoder().encodeToString(hmac(hmac(saltedPassword, "Server Key"), authMessage)), true);
        }
        // Every other command goes to the in-memory backend whether or not this connection has
        // logged in, whereas a MongoDB server with access control enabled refuses most commands
        // before a login succeeds.
        return super.handleCommand(channel, databaseName, command, query);
    }

    private static String payload(Document query) {
        return new String(((BinData) query.get("payload")).getData(), UTF_8);
    }

    private static String attribute(String message, String name) {
        for (String part : message.split(",")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static Document reply(String payload, boolean done) {
        return new Document("conversationId", 1).append("done", done)
                .append("payload", new BinData(payload.getBytes(UTF_8))).append("ok", 1.0);
    }

    private static byte[] hmac(byte[] key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(message.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
