/*
 * Turns SAX events from an XML-RPC response into member callbacks. The name and value text of each
 * member are collected and passed to onMember when the member closes, together with how many
 * members are open. Struct starts and ends are reported with the current struct nesting depth. The
 * base onMember fails the parse when a top-level status member does not start with 200.
 */
package xmlrpc.handler;

import app.learn.errors.LessonException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseResponseHandler extends DefaultHandler {
	public BaseResponseHandler() {
		super();
		textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String namespaceUri, String localName, String qName,
			Attributes attributes) {
		if ("member".equals(qName)) {
			++memberDepth;
		}
		else if ("name".equals(qName) || "value".equals(qName)) {
			// Only text inside name or value elements is captured; characters elsewhere are
			// dropped while textTarget is null.
			textTarget = textBuffer;
		}
		else if ("struct".equals(qName)) {
			++structDepth;
			onStructStart(structDepth);
		}
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qName)
			throws SAXException {
		if ("member".equals(qName)) {
			// The depth is passed before decrementing, so members of the response struct report 1
			// and members inside a nested record report 2.
			onMember(memberDepth, memberName, memberValue);
			--memberDepth;
			memberName = null;
			memberValue = null;
		}
		else if ("struct".equals(qName)) {
			onStructEnd(structDepth);
			--structDepth;
		}
		else if ("name".equals(qName)) {
			textTarget = null;
			// Type tags are not text, so <value><string>200 OK</string></value> yields "200 OK";
			// trimming removes pretty-print whitespace.
			memberName = textBuffer.toString().trim();
			textBuffer.setLength(0);
		}
		else if ("value".equals(qName)) {
			textTarget = null;
			memberValue = textBuffer.toString().trim();
			textBuffer.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (textTarget != null) {
			textTarget.append(ch, start, length);
		}
	}
	
	public void onMember(int depth, String name, String value) throws SAXException {
		// "200 OK" passes, while "401 Unauthorized" throws a SAXException wrapping a
		// LessonException, which XmlRpcClient.parse unwraps for the caller.
		if (depth == 1 && "status".equals(name) && !value.startsWith("200")) {
			throw(new SAXException(new LessonException(value)));
		}
	}
	
	public void onStructStart(int depth) {
	}
	
	public void onStructEnd(int depth) {
	}
	
	public int memberDepth = 0;
	public int structDepth = 0;
	public String memberName;
	public String memberValue;
	public StringBuilder textBuffer;
	public StringBuilder textTarget;
}
