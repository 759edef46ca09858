/*
 * Tests the hvEncryption command-line tool by calling its main with standard output captured. It
 * signs a file with the private key and verifies it against the certificate, encrypts with the key
 * and decrypts with the certificate, and checks the usage text shown for too few arguments. Inputs
 * are seeded random bytes in a JUnit temporary folder.
 */
package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HvEncryptionTest {

	static final String KEY = "stubs/private-key.der";
	static final String CERT = "src/main/resources/com/zensalix/player/certificate";

	@TempDir
	File dir;

	/**
	 * Returns all that main printed; finally puts the original System.out back even if main
	 * throws.
	 */
	static String main(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			hvEncryption.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	File randomFile(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable: every call with size 1000 writes the
		// same 1000 bytes.
		new Random(size).nextBytes(data);
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	void signedFileVerifiesUntilItChanges() throws Exception {
		File file = randomFile("player", 1000);
		// trim drops surrounding whitespace, so the printed signature can be passed back as one
		// argument.
		String signature = main("sign", KEY, file.getPath()).trim();
		assertTrue(main("verify", CERT, file.getPath(), signature).contains("Signature valid."));

		// Appending the single byte 7 changes the content, so the same signature must now fail to
		// verify.
		FileOutputStream append = new FileOutputStream(file, true);
		append.write(7);
		append.close();
		assertFalse(hvEncryption.VerifySignature(CERT, file, signature));
	}

	@Test
	void encryptThenDecryptGivesTheFileBackOverSeveralBlocks() throws Exception {
		File in = randomFile("in", 450);
		File encrypted = new File(dir, "enc");
		File back = new File(dir, "back");
		main("enc", KEY, in.getPath(), encrypted.getPath());
		main("dec", CERT, encrypted.getPath(), back.getPath());
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(back.toPath()));
	}

	@Test
	void tooFewArgumentsPrintTheUsage() throws Exception {
		String usage = main("verify", CERT, "file");
		assertTrue(usage.contains("verify <certificate> <file> <signature>"), usage);
		assertTrue(usage.contains("enc <private key> <in> <out>"), usage);
	}
}
