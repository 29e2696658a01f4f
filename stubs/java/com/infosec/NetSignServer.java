// Stand-in for the signing server's client library, which can't be had here. It does the real
// CMS (PKCS#7) work with BouncyCastle on the key store netsign.p12 from the classpath; envelopes
// and signatures are Base64 text. A failure throws nothing: getLastErrnum() tells its kind.
package com.infosec;

import java.io.InputStream;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;

public class NetSignServer {
	private static final char[] PASSWORD = "netsign".toCharArray();
	/** Error numbers: no certificate or key for the DN; input that can't be read; a signature that doesn't verify. */
	public static final int NO_KEY = 1, BAD_INPUT = 2, BAD_SIGNATURE = 3;

	private final KeyStore store;
	private byte[] plainText;
	private int lastErrnum;

	public NetSignServer() throws Exception {
		store = KeyStore.getInstance("PKCS12");
		try (InputStream in = NetSignServer.class.getResourceAsStream("/netsign.p12")) {
			store.load(in, PASSWORD);
		}
	}

	public void NSSetPlainText(byte[] text) { plainText = text; }

	public byte[] NSGetPlainText() { return plainText; }

	public int getLastErrnum() { return lastErrnum; }

	// Each method sets lastErrnum to the kind of failure of the step it is about to take, so an
	// exception leaves that number behind, and to 0 once all steps are done.
	public byte[] NSEncryptedEnvelop(String dn) {
		try {
			lastErrnum = NO_KEY;
			X509Certificate cert = (X509Certificate) store.getCertificate(alias(dn));
			lastErrnum = BAD_INPUT;
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
			byte[] envelope = gen.generate(new CMSProcessableByteArray(plainText),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
			lastErrnum = 0;
			return Base64.getEncoder().encode(envelope);
		} catch (Exception e) {
			return null;
		}
	}

	public void NSDecryptedEnvelop(byte[] envelope, String dn) {
		try {
			lastErrnum = NO_KEY;
			String alias = alias(dn);
			PrivateKey key = (PrivateKey) store.getKey(alias, PASSWORD);
			lastErrnum = BAD_INPUT;
			plainText = new CMSEnvelopedData(Base64.getDecoder().decode(envelope)).getRecipientInfos()
					.get(new JceKeyTransRecipientId((X509Certificate) store.getCertificate(alias)))
					.getContent(new JceKeyTransEnvelopedRecipient(key));
			lastErrnum = 0;
		} catch (Exception e) {
		}
	}

	public byte[] NSDetachedSign(String dn) {
		try {
			lastErrnum = NO_KEY;
			String alias = alias(dn);
			X509Certificate cert = (X509Certificate) store.getCertificate(alias);
			PrivateKey key = (PrivateKey) store.getKey(alias, PASSWORD);
			lastErrnum = BAD_INPUT;
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, cert));
			gen.addCertificate(new JcaX509CertificateHolder(cert));
			byte[] signature = gen.generate(new CMSProcessableByteArray(plainText), false).getEncoded();
			lastErrnum = 0;
			return Base64.getEncoder().encode(signature);
		} catch (Exception e) {
			return null;
		}
	}

	public void NSDetachedVerify(byte[] signature, byte[] plain) {
		try {
			lastErrnum = BAD_INPUT;
			CMSSignedData data = new CMSSignedData(new CMSProcessableByteArray(plain), Base64.getDecoder().decode(signature));
			SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) data.getCertificates().getMatches(signer.getSID()).iterator().next();
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
			lastErrnum = NO_KEY;
			if (store.getCertificateAlias(cert) == null) return;
			lastErrnum = BAD_SIGNATURE;
			if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) lastErrnum = 0;
		} catch (Exception e) {
		}
	}

	/** The alias of the key pair whose certificate's subject is dn, compared as X.500 names. */
	private String alias(String dn) throws Exception {
		X500Principal name = new X500Principal(dn);
		for (String alias : Collections.list(store.aliases())) {
			if (((X509Certificate) store.getCertificate(alias)).getSubjectX500Principal().equals(name)) return alias;
		}
		throw new IllegalArgumentException("no certificate for " + dn);
	}
}
