/*
 * Static RSA helpers and a command-line entry point for signing, verifying, encrypting and
 * decrypting files. Private keys come from unencrypted PKCS#8 DER files, and public keys come from
 * X.509 certificates, of which only one with a fixed subject name is accepted. Signatures are
 * SHA1withRSA encoded as Base64. Encryption uses the private key and decryption uses the
 * certificate's public key, both working on fixed-size blocks chained by XOR with the previous
 * ciphertext block. Overloads narrow step by step from paths to streams to key objects.
 */
package com.zensalix.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import net.iharder.Base64;

class hvEncryption {

    public static String GetSignature(String privateKeyPath, File file) 
    throws Exception {
        return GetSignature(privateKeyPath, file.getPath());
    }

    public static String GetSignature(String privateKeyPath, String filepath) 
    throws Exception {
        return GetSignature(privateKeyPath, new FileInputStream(filepath));
    }

    public static String GetSignature(String privateKeyPath, 
                                      InputStream inStream) 
      throws Exception {
        
        RSAPrivateKey privateKey = GetPrivateKeyFromDer(privateKeyPath);
        return GetSignature(privateKey, inStream);
    }

    /**
     * Reads 256-byte chunks until read returns zero or end of stream, passing the buffer to the
     * signer each time, then Base64-encodes the signature; a SignatureException is printed to
     * standard error and rethrown.
     */
    public static String GetSignature(PrivateKey privateKey, 
                                      InputStream inStream)
        throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(privateKey);
        byte[] bytesIn = new byte[256];
        int readBytes = inStream.read(bytesIn);
        while (readBytes > 0) {
            signer.update(bytesIn);
            readBytes = inStream.read(bytesIn);
        }
        String b64encoded;
        try {
            b64encoded = Base64.encodeBytes(signer.sign());
        } catch (SignatureException se) {
            System.err.println("SignatureException: " + se.getMessage());
            throw se;
        }
        return b64encoded;
    }

    /**
     * The certificate is read from a stream; a subject that does not match gives
     * GetPublicKeyFromCert a null key.
     */
    public static boolean VerifySignature(InputStream stream, File file, String signature) throws Exception {
        return VerifySignature(GetPublicKeyFromCert(stream), new FileInputStream(file), signature);
    }


    public static boolean VerifySignature(String publicKeyCertPath, 
                                          File file, 
                                          String signature) throws Exception {
        return VerifySignature(publicKeyCertPath, file.getPath(), signature);
    }

    public static boolean VerifySignature(String publicKeyCertPath, 
                                          String filepath, 
                                          String signature) throws Exception {
        return VerifySignature(publicKeyCertPath, 
                               new FileInputStream(filepath), 
                               signature);
    }

    public static boolean VerifySignature(String publicKeyCertPath, 
                                          InputStream inStream, 
                                          String signature)
        throws Exception {

        PublicKey publicKey = GetPublicKeyFromCert(publicKeyCertPath);
        return VerifySignature(publicKey, inStream, signature);
    }

    /**
     * Feeds the data the same way GetSignature does, so both sides hash identical bytes, then
     * checks the Base64-decoded signature, returning false on a mismatch.
     */
    public static boolean VerifySignature(PublicKey publicKey,
                                          InputStream inStream, 
                                          String signature) 
        throws Exception {

        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(publicKey);
        byte[] bytesIn = new byte[256];
        int readBytes = inStream.read(bytesIn);
        while (readBytes > 0) {
            sig.update(bytesIn);
            readBytes = inStream.read(bytesIn);
        }
        return sig.verify(Base64.decode(signature));
    }

    public static void Encrypt(String privateKeyPath, String inPath, String outPath) throws Exception {
        Encrypt(privateKeyPath, new FileInputStream(inPath), new FileOutputStream(outPath));
    }

    public static void Encrypt(String privateKeyPath, 
                               InputStream inStream, 
                               OutputStream outStream)
        throws Exception {
        
        RSAPrivateKey privateKey = GetPrivateKeyFromDer(privateKeyPath);
        Encrypt(privateKey, inStream, outStream);
    }

    public static void Encrypt(PrivateKey privateKey,
                               InputStream inStream, 
                               OutputStream outStream) 
        throws Exception {

        // With PKCS#1 v1.5 padding, one block carries at most the modulus size minus 11 bytes,
        // e.g. 117 for a 1024-bit key, so 100-byte reads fit; each output block is a full modulus
        // long, 128 bytes for that key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        
        // Each plaintext block is XORed with the previous encrypted block
        byte[] bytesIn = new byte[100];
        byte[] encrypted = null;
        int readBytes = inStream.read(bytesIn);
        while (readBytes > 0) {
            // The first block has no predecessor and is encrypted as read; each later block is
            // XORed with the leading bytes of the previous ciphertext before encryption.
            if (encrypted != null) {
                for (int i=0; i<bytesIn.length; i++)
                    bytesIn[i] ^= encrypted[i];
            }
            // Only readBytes bytes are encrypted, so a short final read still produces one
            // full-size ciphertext block.
            encrypted = cipher.doFinal(bytesIn, 0, readBytes);
            outStream.write(encrypted);
            readBytes = inStream.read(bytesIn);
        }
    }

    public static void Decrypt(String publicKeyCertPath, String inPath, String outPath) throws Exception {
        Decrypt(publicKeyCertPath, new FileInputStream(inPath), new FileOutputStream(outPath));
    }

    public static void Decrypt(String publicKeyCertPath, 
                               InputStream inStream, 
                               OutputStream outStream)
        throws Exception {
        
        PublicKey publicKey = GetPublicKeyFromCert(publicKeyCertPath);
        Decrypt(publicKey, inStream, outStream);
    }

    public static void Decrypt(PublicKey publicKey,
                               InputStream inStream, 
                               OutputStream outStream) 
        throws Exception {

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        // Each decrypted block is XORed with the previous encrypted block
        byte[] bytesIn = new byte[128];
        byte[] previous = null;

        int readBytes = inStream.read(bytesIn);
        while (readBytes > 0) {
            // Each read must hold one complete ciphertext block for doFinal to decrypt it.
            byte[] bytesOut = cipher.doFinal(bytesIn, 0, readBytes);
            // Undoes Encrypt's chaining: the previous ciphertext block is what Encrypt mixed into
            // this plaintext before encrypting it.
            if (previous != null) {
                for (int i=0; i<bytesOut.length; i++)
                    bytesOut[i] ^= previous[i];
            }
            outStream.write(bytesOut);
            // A copy is kept because the next read overwrites bytesIn.
            previous = Arrays.copyOf(bytesIn, bytesIn.length);
            readBytes = inStream.read(bytesIn);
        }
    }

    public static X509Certificate LoadCertificate(String publicKeyCertPath) throws Exception {
        return LoadCertificate (new FileInputStream(publicKeyCertPath));
    }

    /**
     * Parses every certificate in the stream and returns the first X.509 one whose subject DN
     * string equals the fixed name exactly; for each mismatch both names are printed to standard
     * output, and null comes back if none match.
     */
    public static X509Certificate LoadCertificate(InputStream inStream) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        for (Certificate cert : certificateFactory.generateCertificates(inStream)) {
            if ("X.509".equals(cert.getType())) {
                X509Certificate c = (X509Certificate)cert;
                String match = "CN=Haivision Network Video, OU=Digital ID Class 3 - Java Object Signing, O=Haivision Network Video, L=Montreal, ST=Quebec, C=CA";
                if (c.getSubjectDN().getName().equals(match))
                    return c;
                System.out.println("!! " + match);
                System.out.println("!! " + c.getSubjectDN().getName());
                System.out.println("");
            }
        }
        return null;

    }


    /**
     * Returns null when no certificate matches or its key is not RSA.
     */
    public static RSAPublicKey GetPublicKeyFromCert(InputStream inStream) 
        throws Exception 
    {
        RSAPublicKey ret = null;
        X509Certificate c = LoadCertificate(inStream);
        if (c==null)
            return ret;

        PublicKey pk = c.getPublicKey();
        if (pk.getAlgorithm().equals("RSA"))
            ret = (RSAPublicKey)pk;
        return ret;
    }

    /**
     * Path variant of the stream overload above, with the same null results.
     */
    public static RSAPublicKey GetPublicKeyFromCert(String publicKeyCertPath) 
        throws Exception 
    {
        RSAPublicKey ret = null;
        X509Certificate c = LoadCertificate(publicKeyCertPath);
        if (c==null)
            return ret;

        PublicKey pk = c.getPublicKey();
        if (pk.getAlgorithm().equals("RSA"))
            ret = (RSAPublicKey)pk;
        return ret;
    }

    /**
     * Reads the whole file into an array sized from the channel, decodes it as PKCS#8, and returns
     * null if the algorithm is not RSA.
     */
    public static RSAPrivateKey GetPrivateKeyFromDer(String privateKeyPath) 
        throws Exception 
    {
        RSAPrivateKey ret = null;

        FileInputStream privateKeyFileStream = new FileInputStream(privateKeyPath);
        long size = privateKeyFileStream.getChannel().size();
        byte[] privateKeyBytes = new byte[(int)size];
        long done = 0, read = 0;
        // Loops because one read may return fewer bytes than requested, pausing 5 ms between
        // partial reads.
        while (done < size) {
            read = privateKeyFileStream.read(privateKeyBytes, (int)done, (int)(size-done));
            done += read;
            if (done < size)
                Thread.sleep(5);
        }
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey pk = keyFactory.generatePrivate(privateKeySpec);
        if (pk.getAlgorithm().equals("RSA")) {
            ret = (RSAPrivateKey)pk;
        }
        return ret;
    }


    /**
     * Dispatches on the first argument: enc, dec, sign or verify. Too few arguments print usage,
     * and an unknown command does nothing.
     */
    public static void main(String[] args) throws Exception 
    {
		if (args.length == 0) {
            Usage();
            return;
        }

		if (args[0].equals("enc")) {
			if (args.length < 4){
				Usage();
				return;
			}
            System.out.println("Going to encrypt '" + args[2] + "' => '" + args[3] + "' using '" + args[1] + "'.");
            Encrypt(args[1], args[2], args[3]);
        }
        else if (args[0].equals("dec")) {
            if (args.length < 4){
				Usage();
				return;
            }
            System.out.println("Going to decrypt '" + args[2] + "' => '" + args[3] + "' using '" + args[1] + "'.");

            Decrypt(args[1], args[2], args[3]);
        }
		else if (args[0].equals("sign")) {
            if (args.length < 3){
				Usage();
				return;
            }
            String sig = GetSignature(args[1], args[2]);
            if (sig != null)
                System.out.println(sig);
            else
                System.err.println("Couldn't get signature.");
        }
		else if (args[0].equals("verify")) {
            if (args.length < 4){
				Usage();
				return;
            }

            // args[3] is the Base64 signature text itself, not a file path.
            if (VerifySignature(args[1], args[2], args[3]))
                System.out.println("Signature valid.");
            else
                System.err.println("Signature invalid.");
        }
    }
 
	/**
	 * Matches the checks in main: enc, dec and verify need four arguments, and sign needs three.
	 */
	public static void Usage() {
        System.out.println("Usage:");
        System.out.println("  hvEncryption enc <private key> <in> <out>");
        System.out.println("  hvEncryption dec <certificate> <in> <out>");
        System.out.println("  hvEncryption sign <private key> <file>");
        System.out.println("  hvEncryption verify <certificate> <file> <signature>");
    }
}
