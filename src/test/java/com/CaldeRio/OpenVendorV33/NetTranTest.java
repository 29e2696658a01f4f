/*
 * Checks NetTran's envelope and detached-signature round trips against the key store's
 * certificates, and that a failed call returns false with a nonzero error number in LastErrMsg.
 */
package com.CaldeRio.OpenVendorV33;

import static org.junit.Assert.*;

import org.junit.Test;

public class NetTranTest {
	private final NetTran tran = new NetTran();

	@Test
	public void envelopeOpensForRcvDNOnly() {
		assertTrue(tran.EncryptMsg("order 42: 100.00", "CN=Merchant,OU=Test,C=CN"));
		assertTrue(tran.DecryptMsg(tran.LastResult));
		assertEquals("order 42: 100.00", tran.LastResult);

		// No certificate in the store has this subject, so encryption fails.
		assertFalse(tran.EncryptMsg("order 42", "CN=Nobody,OU=Test,C=CN"));
		assertNotEquals(0, Integer.parseInt(tran.LastErrMsg));
	}

	@Test
	public void signatureHoldsForTheSignedTextOnly() {
		assertTrue(tran.SignMsg("order 42: 100.00", "CN=Gateway,OU=Test,C=CN"));
		String signature = tran.LastResult;
		assertTrue(tran.VerifySign(signature, "order 42: 100.00"));

		// The same signature over a changed amount must not verify.
		assertFalse(tran.VerifySign(signature, "order 42: 900.00"));
		assertNotEquals(0, Integer.parseInt(tran.LastErrMsg));
	}
}
