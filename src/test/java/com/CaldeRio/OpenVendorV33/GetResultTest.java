/*
 * Checks that NetTran.GetResult queries the local result server for one merchant's orders between
 * two dates, inclusive, and leaves the matching order lines in LastResult.
 */
package com.CaldeRio.OpenVendorV33;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import gateway.ResultServer;
import org.junit.Test;

public class GetResultTest {
	@Test
	public void answersTheMerchantsOrdersOfThePeriod() throws Exception {
		HttpServer server = ResultServer.start();
		try {
			NetTran tran = new NetTran();
			assertTrue(tran.GetResult("193", "sampleuser", "test", "2", "", "2004-04-20", "2004-04-21"));
			assertEquals("193 20040420001 35.50 2004-04-20\n193 20040421001 8.00 2004-04-21\n", tran.LastResult);

			// No orders of merchant 193 fall in May, so the reply body is empty and the call is
			// expected to return false.
			assertFalse(tran.GetResult("193", "sampleuser", "test", "2", "", "2004-05-01", "2004-05-31"));

			assertTrue(tran.GetResult("205", "sampleuser", "test", "2", "", "2004-04-24", "2004-04-24"));
			assertEquals("205 20040424001 -15.00 2004-04-24 \u9000\u6b3e\n", tran.LastResult);
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop(0);
		}
	}
}
