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
					<name>seconds</name>
					<value><double>0.188</double></value>
				</member>
				
				<member>
					<name>status</name>
					<value><string>200 OK</string></value>
				</member>
				
				<member>
					<name>data</name>
					<value>
					<struct>
					</struct>
					</value>
				</member>
				
			</struct></value>
		</param>
	</params>
</methodResponse>

 */

public class LoginHandler extends BaseResponseHandler {
	public LoginHandler() {
		super();
	}
	
	@Override
	public void onMember(int depth, String name, String value) throws SAXException {
		// The base status check runs first, so a status other than 200 fails the call; parsing
		// then stops at the first member named status.
		super.onMember(depth, name, value);
		if ("status".equals(name)) {
			throw(new SAXException(new TimeoutException()));
		}
	}
}
