/*
 * Parses an XML-RPC response stream with one static SAX parser and forwards its events to the
 * handler given at construction. It also exposes fixed request headers. The static block fills the
 * headers and builds the parser after asking the factory to turn off external entities and
 * external DTD loading. Handlers stop parsing early by throwing a SAXException that wraps a
 * TimeoutException, and parse treats that as a normal finish.
 */
package xmlrpc;

import app.exception.TimeoutException;
import app.exception.WrappedException;
import app.util.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
	Client part of XMLRPC protocol
 */
public class XmlRpcClient implements ResponseHandler {
	
	public Map<String, String> getHeaders() {
		return headers;
	}
	
	/*
		Response processing is implemented as SAX XML stream processing
	 */
	public void parse(InputStream input) throws WrappedException {
		try {
			parser.parse(input, handler);
		}
		catch (SAXException e) {
			// Handlers such as TokenHandler throw this once they have what they need, so the rest
			// of the stream is skipped without error.
			if (e.getException() instanceof TimeoutException) {
				// just ignore it, it means that processing is stopped by us
			}
			else if (e.getException() != null) {
				// Unwrapping the cause lets callers see the handler's own exception, such as the
				// LessonException from a failed status check.
				throw new WrappedException(e.getException());
			}
			else {
				throw new WrappedException(e);
			}
		} catch (IOException e) {
			throw new WrappedException(e);
		}
	}
	
	public XmlRpcClient(DefaultHandler handler) {
		super();
		this.handler = handler;
	}
	
	public DefaultHandler handler;
	/**
	 * Static, so every client instance shares this one parser.
	 */
	public static SAXParser parser;
	
	public static Map<String, String> headers;
	
	static {
		headers = new HashMap<String, String>();
		headers.put("Content-type", "text/xml");
		headers.put("Accept", "text/xml");
		headers.put("User-Agent", "learn by subtitles v1.0");
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		try {
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		}
	}
	
	/**
	 * A factory that rejects a feature leaves it unchanged rather than stopping the class setup.
	 */
	private static void disableFeature(SAXParserFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		}
	}
}
