/*
 * Runs CheckBatchFolder against a stub server that records only batch b1, and checks from captured
 * standard output that b1 is reported as existing and b2 with its size, which also closes the
 * report as the total.
 */
import static org.junit.Assert.assertTrue;

import com.util.para.CheckBatchFolder;

import java.io.*;
import java.nio.file.Files;

import org.junit.Test;

public class CheckBatchFolderTest {

	@Test
	public void reportsBatchesWithoutRecord() throws Exception {
		MongoStub.main(new String[] { "27817", "b1" });
		System.setProperty("mongo.password", "PASSWORD");
		File upload = new File("/acmevault/checkBatchFolderTest/upload/");
		File batch = new File(upload, "dev1/b2");
		batch.mkdirs();
		new File(upload, "dev1/b1").mkdir();
		Files.write(new File(batch, "data").toPath(), "12345".getBytes());
		Files.write(new File(upload, "note").toPath(), "x".getBytes());
		// Directory entry length, which depends on the filesystem, plus the five data bytes; the
		// top-level note file must not count.
		long size = batch.length() + 5;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		CheckBatchFolder.main(new String[] { "127.0.0.1:27817", "checkBatchFolderTest" });
		String report = out.toString();
		assertTrue(report, report.contains("batchId exists :dev1/b1")
				&& report.contains("db ....dev1/b2....size...." + size + "\n") && report.endsWith("Size in bytes " + size + "\n"));
	}
}
