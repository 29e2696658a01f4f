/*
 * Wraps a NetSignServer instance to encrypt, decrypt, sign and verify text, and posts a query to a
 * URL taken from configuration. Each public operation returns a boolean and reports through the
 * shared fields: LastResult holds output, and LastErrMsg holds either the library's error number
 * as text or an exception message. Neither field is ever cleared, so read them right after the
 * call being checked. Settings such as RcvDN and getresultUrl come from the netsign resource
 * bundle.
 */
package com.CaldeRio.OpenVendorV33;

import com.infosec.NetSignServer;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

public class NetTran {
	public String CurrVer = "3.3";
	
	/**
	 * EncryptMsg, DecryptMsg and SignMsg write this only on success, and GetResult writes it for
	 * every reply before judging success; VerifySign never writes it.
	 */
	public String LastResult;

	/**
	 * Exception messages stored here may be null.
	 */
	public String LastErrMsg;
	
	public boolean EncryptMsg(String TobeEncrypted,String RecvDN)
	{
		try
		{
			NetSignServer tmp = new NetSignServer();
			tmp.NSSetPlainText(TobeEncrypted.getBytes());
			byte[] EncryptedMsg = tmp.NSEncryptedEnvelop(RecvDN);
			// Success is judged by this code being zero, not by the returned array.
			int ret = tmp.getLastErrnum();
			if (ret == 0)
			{
				LastResult = new String(EncryptedMsg);
				return true;
			}
			LastErrMsg = String.valueOf(ret);
			return false;
		}
		catch(Exception e)
        {
            e.printStackTrace();
            LastErrMsg = e.getMessage();
            return false;
        }
	}
	
	public boolean DecryptMsg(String TobeDecrypted)
	{
		try
		{
			NetSignServer tmp = new NetSignServer();
			//客户端调用
			String DN = GetProperties("RcvDN");
			// The DN comes from the RcvDN bundle key, not the caller; a missing key throws
			// MissingResourceException, which is caught below and turned into false.
			byte[] EncryptedMsg = TobeDecrypted.getBytes("GBK");
			tmp.NSDecryptedEnvelop(EncryptedMsg,DN);
			int ret = tmp.getLastErrnum();
			if (ret == 0)
			{
				LastResult = new String(tmp.NSGetPlainText());
				return true;
			}
			LastErrMsg = String.valueOf(ret);
			return false;
		}
		catch(Exception e)
        {
            e.printStackTrace();
            LastErrMsg = e.getMessage();
            return false;
        }
	}
	
	public boolean SignMsg(String TobeSigned,String SendDN)
	{
		try
		{
			NetSignServer tmp = new NetSignServer();
			tmp.NSSetPlainText(TobeSigned.getBytes());
			// The signature is detached, so it excludes the plain text and VerifySign needs the
			// original message alongside it.
			byte[] SignedMsg = tmp.NSDetachedSign(SendDN);
			int ret = tmp.getLastErrnum();
			if (ret == 0)
			{
				LastResult = new String(SignedMsg);
				return true;
			}
			LastErrMsg = String.valueOf(ret);
			return false;
		}
		catch(Exception e)
        {
            e.printStackTrace();
            LastErrMsg = e.getMessage();
            return false;
        }
	}
	
	public boolean VerifySign(String SignedMsg,String SourceMsg)
	{
		try
		{
			NetSignServer tmp = new NetSignServer();
			byte[] SignMsg = SignedMsg.getBytes();
			byte[] SrcMsg = SourceMsg.getBytes();
			tmp.NSDetachedVerify(SignMsg, SrcMsg);
			int ret = tmp.getLastErrnum();
			// Verification yields only this boolean; no output is stored.
			if (ret == 0) return true;
			LastErrMsg = String.valueOf(ret);
			return false;
		}
		catch(Exception e)
        {
            e.printStackTrace();
            LastErrMsg = e.getMessage();
            return false;
        }
	}
        public boolean GetResult(String MerId,String UserId,String Pwd,String PaySuc,String ShoppingTime,String BeginTime,String EndTime){
        try {
           String strUrl=GetProperties("getresultUrl");
        // Only spaces are escaped; other characters in the configured URL are used as given.
        strUrl = strUrl.replaceAll(" ", "%20");
        int character = 0, contentLength;
        String strBuf = "";
           // Each value goes through encodeParam, so an empty ShoppingTime is sent as
           // shoppingtime= and a null argument as the text null.
           String params  = "MerId=" + encodeParam(MerId)
			+ "&userid=" + encodeParam(UserId)
			+ "&pwd=" + encodeParam(Pwd)
                        + "&paysuc="+encodeParam(PaySuc)
                        + "&shoppingtime=" + encodeParam(ShoppingTime)
			+ "&BeginTime=" + encodeParam(BeginTime)
                        +"&endtime="+encodeParam(EndTime);
            HttpURLConnection connection = (HttpURLConnection)new URL(strUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            PrintWriter pw =
                new PrintWriter(connection.getOutputStream());
            pw.println(params);
            pw.close();
            contentLength = connection.getContentLength();
            // The body is read only when the server declares a positive length; an unknown length
            // gives -1, leaves strBuf empty and so fails the line-break test.
            if (contentLength > 0) {
                try (Reader in =
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                while ((character = in.read()) != -1)
                    strBuf = strBuf+(char)character;
                }
            }
            LastResult = strBuf;
            // a reply containing a line break counts as success
            if(strBuf.indexOf("\n")!=-1){
             return true;
            }
            else {
                LastErrMsg = strBuf;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LastErrMsg=e.getMessage();
            return false;
        }

    }
        private static String encodeParam(String value) throws UnsupportedEncodingException
    {
        // A space becomes +, and non-ASCII characters take their bytes from the platform default
        // charset.
        return URLEncoder.encode(String.valueOf(value), Charset.defaultCharset().name());
    }
        private String GetProperties(String key)
    {
        // The bundle is looked up on each call; getString throws MissingResourceException for an
        // absent key.
        ResourceBundle rb = ResourceBundle.getBundle("netsign");
        return rb.getString(key);
    }
          public void test(){
           try{
            // GetResult catches its own exceptions, so the next line prints the reply text, or
            // null if the request threw before any reply was read.
            GetResult("193","sampleuser","test","2","","2004-04-20","2004-04-21");
            System.out.println(LastResult);
           }
           catch(Exception ex){
              System.out.println(ex);
           }
       }
        public static void main(String[] args){
            NetTran myPKI = new NetTran();
            myPKI.test();
        }
}
