/*
 * Sends HTTP requests through HttpURLConnection and keeps the latest reply's body for GetData.
 * Cookies from each reply are kept per instance and sent with every later request, so one instance
 * is one session. SetEncoding and SetReferer affect only requests made after them, and a list of
 * pairs is posted as a body built by FormBody or MultipartBody.
 */
package net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

/**
 * One browser session with an operator's site: the cookies that its replies set are sent back
 * with each later request of the same instance.
 */
public class HttpConnect {
	/**
	 * A null store makes CookieManager use its default in-memory store, so cookies live only as
	 * long as this instance.
	 */
	private CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private String encoding = "UTF-8";
	private String referer = null;
	private byte[] data = new byte[0];

	/**
	 * Кодировка, в которой отправляются параметры формы
	 */
	public void SetEncoding(String _encoding){
		encoding = _encoding;
	}

	public void SetReferer(String _referer){
		referer = _referer;
	}

	/**
	 * Тело последнего ответа; пустое, если запрос не удался
	 */
	public byte[] GetData(){
		return data;
	}

	/**
	 * @param method GET, POST or MULTIPART_POST
	 * @param params a String appended to the address, a list of pairs sent as the form, or null
	 */
	@SuppressWarnings("unchecked")
	public void SendRequest(String url, String method, Object params){
		// Cleared first so that a failure below never leaves the previous reply in place.
		data = new byte[0];
		try {
			URI uri = new URI(params instanceof String ? url+params : url);
			HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
			// Redirects are not followed: a 3xx reply's cookies are stored and its body, if any,
			// becomes data.
			con.setInstanceFollowRedirects(false);
			if(referer!=null) con.setRequestProperty("Referer", referer);
			for(Map.Entry<String, List<String>> header : cookies.get(uri, new HashMap<String, List<String>>()).entrySet()){
				for(String value : header.getValue()) con.addRequestProperty(header.getKey(), value);
			}
			// Any method other than GET goes out as POST; when params is not a List the body is
			// empty and its fixed length is 0.
			if(!method.equals("GET")){
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				byte[] body = new byte[0];
				if(params instanceof List){
					if(method.equals("MULTIPART_POST")){
						String boundary = "----pa"+System.currentTimeMillis();
						con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
						body = MultipartBody((List<BasicNameValuePair>) params, boundary);
					}else{
						con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset="+encoding);
						body = FormBody((List<BasicNameValuePair>) params);
					}
				}
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = con.getResponseCode();
			// Cookies are stored for error replies too, and before the body is read.
			cookies.put(uri, con.getHeaderFields());
			// From 400 up the body comes from the error stream, which can be null; data then stays
			// empty.
			InputStream in = code>=400 ? con.getErrorStream() : con.getInputStream();
			if(in!=null){
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for(int n; (n = in.read(buffer))!=-1;) reply.write(buffer, 0, n);
				in.close();
				data = reply.toByteArray();
			}
		} catch (Exception e) {
			data = new byte[0];
		}
	}

	private byte[] FormBody(List<BasicNameValuePair> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for(BasicNameValuePair pair : params){
			if(body.length()>0) body.append('&');
			// Names and values are percent-encoded in the chosen charset, e.g. a space becomes +
			// and, in UTF-8, я becomes %D1%8F, so the whole body is plain ASCII.
			body.append(URLEncoder.encode(pair.getName(), encoding)).append('=').append(URLEncoder.encode(pair.getValue(), encoding));
		}
		return body.toString().getBytes("US-ASCII");
	}

	private byte[] MultipartBody(List<BasicNameValuePair> params, String boundary) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for(BasicNameValuePair pair : params){
			// Names go into the part header unescaped, and every part is labelled text/plain in
			// the same charset its bytes are written in.
			body.write(("--"+boundary+"\r\nContent-Disposition: form-data; name=\""+pair.getName()+"\"\r\nContent-Type: text/plain; charset="+encoding+"\r\n\r\n").getBytes(encoding));
			body.write(pair.getValue().getBytes(encoding));
			body.write("\r\n".getBytes(encoding));
		}
		body.write(("--"+boundary+"--\r\n").getBytes(encoding));
		return body.toByteArray();
	}
}
