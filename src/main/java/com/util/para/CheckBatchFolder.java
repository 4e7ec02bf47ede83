package com.util.para;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.io.File;
import java.nio.file.Files;

import org.bson.Document;

/*Compare the mongo backup collection with the locally stored batch folders on the server.
 * Batch folders that have no record in the collection are reported together with their size,
 * and the total size of all such folders is printed at the end.
 */
public class CheckBatchFolder {

	/**
	 * Expects args[0] as host:port and args[1] as the cloud name.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("mongo IP:Port " + args[0]);
		final MongoClientURI uri = new MongoClientURI("mongodb://dbuser:" + System.getProperty("mongo.password") + "@"
				+ args[0] + "/acmevault001");
		final MongoClient client = new MongoClient(uri);
		final MongoDatabase db = client.getDatabase(uri.getDatabase());
		System.out.println("connectivity success  ");
		MongoCollection<Document> dbCollection = db.getCollection("BACKUP_PG");

		System.out.println("cloud Name :" + args[1]);
		// Get all the deviceUUID under this cloud
		File uploadFolder = new File("/acmevault/" + args[1] + "/upload/");
		// Requires the upload folder to exist; listFiles() returns null otherwise.
		File[] deviceUUIDFolders = uploadFolder.listFiles();
		long totalSize = 0;
		for (File device : deviceUUIDFolders) {
			System.out.println("starting deviceUUID:" + device.getName());
			if (device.isDirectory()) {
				// Now go one more level to list all the batch IDs
				File[] batchFolders = device.listFiles();
				// Entries are not filtered, so plain files are checked as batches too.
				for (File batch : batchFolders) {
					System.out.println("batch Id : " + batch.getName());
					// Only existence matters: first() yields null when no BACKUP_PG document has a
					// batchId equal to the folder name.
					Document batchRecord = dbCollection.find(new Document("batchId", batch.getName()))
							.limit(1).first();
					if (batchRecord != null)
						System.out.println("batchId exists :" + device.getName() + "/" + batch.getName());
					else {
						// Walks every path beneath the batch, including the batch itself, and sums
						// File.length(), so a plain file counts once and directory entries add
						// their own reported length.
						long size = Files.walk(batch.toPath()).mapToLong(p -> p.toFile().length()).sum();
						totalSize += size;
						System.out.println("########### batch not exists in db ...." + device.getName() + "/"
								+ batch.getName() + "....size...." + size);
					}
				}
			}
		}
		System.out.println("Size in bytes " + totalSize);
	}
}
