package com.support.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls one method of the SOAP 1.1 web service over HTTP and returns the text of its result.
 */
public class SoapHelper {

	/**
	 * Host of the web service; the system property {@code server.host}, when set, takes its place.
	 */
	public static final String SERVICE_HOST = "dispatch-service.example";
	public static final int SERVICE_PORT = 8085;
	public static final String SERVICE_PATH = "/Service.asmx";

	/**
	 * Namespace of the service's methods, also the prefix of their default SOAP actions.
	 */
	public static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Connect and read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Collects the method, its action and its arguments, then makes the call.
	 */
	public static class Builder {

		private final int mAttempts;
		private String mMethodName;
		private String mSoapAction;

		/**
		 * Arguments as name and value pairs, in the order they were added.
		 */
		private final List<String[]> mProperties = new ArrayList<>();

		/**
		 * @param attempts how many times the connection is tried when it cannot be made; once it
		 *                 is made the request is sent only once, so nothing is booked twice.
		 */
		public Builder(int attempts) {
			// Zero or a negative count still makes one try.
			mAttempts = Math.max(1, attempts);
		}

		/**
		 * Sets the method; with useDefaultAction the SOAP action becomes the namespace followed by
		 * the method name.
		 */
		public Builder setMethodName(String name, boolean useDefaultAction) {
			mMethodName = name;
			if (useDefaultAction) {
				// Example: "SaveBooking" gives the action NAMESPACE + "SaveBooking".
				mSoapAction = NAMESPACE + name;
			}
			return this;
		}

		public Builder setMethodName(String name) {
			return setMethodName(name, false);
		}

		public Builder setSoapAction(String action) {
			mSoapAction = action;
			return this;
		}

		/**
		 * Adds an argument. The type is what the service declares for it; the value goes on the
		 * wire as text either way, so it is not needed here.
		 */
		public Builder addProperty(String name, Object value, Object type) {
			// A null value is sent as an empty element. Order is kept, and a name added twice is
			// sent twice.
			mProperties.add(new String[] { name, value == null ? "" : String.valueOf(value) });
			return this;
		}

		/**
		 * Posts the request and returns the text of the method's result element, "" when it is
		 * empty.
		 *
		 * @throws IOException when the service can't be reached or answers with an HTTP error
		 * @throws XmlPullParserException when the reply isn't XML or holds no result element
		 */
		public String getResponse() throws IOException, XmlPullParserException {
			// The property is read on every call, so changing it affects the next request.
			String host = System.getProperty("server.host", SERVICE_HOST);
			URL url = new URL("http", host, SERVICE_PORT, SERVICE_PATH);
			// The envelope is built once and reused on every attempt; its length fixes the
			// streaming size below.
			byte[] body = buildEnvelope().getBytes("UTF-8");

			IOException failure = null;
			for (int attempt = 0; attempt < mAttempts; attempt++) {
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try {
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// The body is streamed without buffering, so exactly body.length bytes must be
					// written.
					connection.setFixedLengthStreamingMode(body.length);
					connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
					connection.setRequestProperty("SOAPAction",
							"\"" + (mSoapAction == null ? "" : mSoapAction) + "\"");
					try {
						connection.connect();
					} catch (IOException e) {
						failure = e;
						continue;
					}
					// Failures after connecting are thrown at once and not retried, so a request
					// the server may have received is never sent again.
					return exchange(connection, body);
				} finally {
					connection.disconnect();
				}
			}
			// Reached only when every connect failed, and mAttempts is at least 1, so failure is
			// never null here.
			throw failure;
		}

		private String exchange(HttpURLConnection connection, byte[] body)
				throws IOException, XmlPullParserException {
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			// Any non-2xx status, including a SOAP 1.1 fault sent with 500, becomes an IOException
			// without its body being read.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " from " + connection.getURL());
			}
			InputStream in = connection.getInputStream();
			try {
				return readResult(in);
			} finally {
				in.close();
			}
		}

		private String readResult(InputStream in) throws IOException, XmlPullParserException {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces processed, getName() gives the local name, so the result element
			// matches whatever prefix the reply uses.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(in, null);
			// Example: "SaveBooking" gives "SaveBookingResult". The first such element anywhere in
			// the reply wins.
			String resultName = mMethodName + "Result";
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
					event = parser.next()) {
				if (event == XmlPullParser.START_TAG && resultName.equals(parser.getName())) {
					// nextText() gives "" for an empty element and throws if the element holds
					// child elements.
					return parser.nextText();
				}
			}
			throw new XmlPullParserException("No " + resultName + " element in the reply");
		}

		private String buildEnvelope() {
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
					.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">")
					.append("<soap:Body>")
					.append('<').append(mMethodName).append(" xmlns=\"").append(NAMESPACE).append("\">");
			for (String[] property : mProperties) {
				// Names go out unescaped and must already be valid XML names; only values are
				// escaped.
				xml.append('<').append(property[0]).append('>')
						.append(escape(property[1]))
						.append("</").append(property[0]).append('>');
			}
			xml.append("</").append(mMethodName).append('>')
					.append("</soap:Body></soap:Envelope>");
			return xml.toString();
		}

		/**
		 * Replaces the five XML special characters, e.g. "A & B" becomes "A &amp; B".
		 */
		private static String escape(String text) {
			StringBuilder escaped = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&apos;");
					break;
				default:
					escaped.append(c);
				}
			}
			return escaped.toString();
		}
	}
}
