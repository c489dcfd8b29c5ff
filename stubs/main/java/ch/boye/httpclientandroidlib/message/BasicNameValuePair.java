/*
 * Passes name and value on to HttpComponents' pair unchanged.
 */
package ch.boye.httpclientandroidlib.message;

/**
 * Stand-in: the HttpClient port for Android that the operators were written against is not
 * served by Maven Central, so its pair class hands on to Apache HttpComponents' own.
 */
public class BasicNameValuePair extends org.apache.hc.core5.http.message.BasicNameValuePair {
	public BasicNameValuePair(String name, String value) {
		super(name, value);
	}
}
