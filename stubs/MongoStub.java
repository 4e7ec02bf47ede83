// Stand-in for the MongoDB server, not MongoDB: mongo-java-server plus the SCRAM-SHA-1 sign-in of dbuser.
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.*;
import io.netty.channel.Channel;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import javax.crypto.*;
import javax.crypto.spec.*;

public class MongoStub extends MemoryBackend {

	private final Mac serverSignature = Mac.getInstance("HmacSHA1");
	private String authMessage;

	public MongoStub() throws Exception {
		String passwordDigest = String.format("%032x",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest("dbuser:mongo:PASSWORD".getBytes())));
		serverSignature.init(new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(passwordDigest.toCharArray(), "salt".getBytes(), 4096, 160)).getEncoded(), "HmacSHA1"));
		serverSignature.init(new SecretKeySpec(serverSignature.doFinal("Server Key".getBytes()), "HmacSHA1"));
	}

	public static void main(String[] args) throws Exception {
		MongoStub backend = new MongoStub();
		backend.resolveDatabase("acmevault001").createCollectionOrThrowIfExists("BACKUP_PG")
				.addDocuments(Arrays.stream(args).skip(1).map(batchId -> new Document("batchId", batchId)));
		new MongoServer(backend).bind("127.0.0.1", Integer.parseInt(args[0]));
	}

	@Override
	public synchronized Document handleCommand(Channel channel, String database, String command, Document query) {
		if (!command.startsWith("sasl"))
			return super.handleCommand(channel, database, command, query);
		String message = new String(((BinData) query.get("payload")).getData());
		String payload = "";
		// Unlike a real MongoDB server, this stub never checks the client proof after p=, so it
		// accepts any password; it only returns its own signature, with a fixed salt and
		// conversationId.
		if (command.equals("saslStart")) {
			payload = message.substring(message.indexOf("r=")) + UUID.randomUUID() + ",s="
					+ Base64.getEncoder().encodeToString("salt".getBytes()) + ",i=4096";
			authMessage = message.substring(message.indexOf("n=")) + "," + payload + ",";
		} else if (message.startsWith("c="))
			payload = "v=" + Base64.getEncoder().encodeToString(
					serverSignature.doFinal((authMessage + message.substring(0, message.indexOf(",p="))).getBytes()));
		return new Document("conversationId", 1).append("done", payload.isEmpty())
				.append("payload", new BinData(payload.getBytes())).append("ok", 1);
	}
}
