package xmlrpc.handler;

import app.exception.TimeoutException;

import org.xml.sax.SAXException;

/*

<?xml version="1.0" encoding="utf-8"?>
<methodResponse>
	<params>
		<param><value>
			<struct>
				<member>
					<name>token</name>
					<value><string>TOKEN_PLACEHOLDER</string></value>
				</member>
				<member>
					<name>status</name>
					<value><string>200 OK</string></value>
				</member>
				<member>
					<name>seconds</name>
					<value><double>1.229</double></value>
				</member>
			</struct>
			</value>
		</param>
	</params>
</methodResponse>

 */

public class TokenHandler extends BaseResponseHandler {
	
	public TokenHandler() {
		super();
	}
	
	@Override
	public void onMember(int depth, String name, String value) throws SAXException {
		super.onMember(depth, name, value);
		
		// Parsing stops at the top-level token member, so later members are never seen; in the
		// sample response status comes after token and is not checked.
		if (depth == 1 && "token".equals(name)) {
			token = value;
			throw(new SAXException(new TimeoutException()));
		}
	}
	
	public String token;
}
