/*
 * Builds the XML-RPC request body for one method call in toString: the method name, then one param
 * element per argument. Strings are escaped and Integers are written as int. An Object[] is read
 * as a flat list of alternating names and values and is written as an array holding a single
 * struct. A parameter of any other type produces an empty param element.
 */
package xmlrpc;

import app.util.StringUtils;

/*
	Method invocation support for XMLRPC protocol
 */
public class MethodCall {
	/*
		Actual XMLRPC protocol bytes builded here
	 */
	@Override
	public String toString() {
		StringBuilder partialRequest = new StringBuilder();
		
		partialRequest.append("<?xml version=\"1.0\"?>\n");
		partialRequest.append("<methodCall>\n");
		partialRequest.append("\t<methodName>");
		partialRequest.append(methodName);
		partialRequest.append("</methodName>\n");
		partialRequest.append("\t<params>\n");
		// Called with no arguments, the varargs array is empty and the output has an empty params
		// element.
		for (Object param : params) {
			partialRequest.append("\t\t<param>\n");
			
			if (param instanceof String) {
				partialRequest.append("\t\t\t<value><string>");
				partialRequest.append(StringUtils.escape(param.toString()));
				partialRequest.append("</string></value>\n");
			}
			
			else if (param instanceof Integer) {
				partialRequest.append("\t\t\t<value><int>");
				partialRequest.append(param.toString());
				partialRequest.append("</int></value>\n");
			}
			
			else if (param instanceof Object[]) {
				partialRequest.append("\t\t\t<value>\n");
				partialRequest.append("\t\t\t\t<array>\n");
				partialRequest.append("\t\t\t\t\t<data>\n");
				partialRequest.append("\t\t\t\t\t\t<value>\n");
				partialRequest.append("\t\t\t\t\t\t\t<struct>\n");
				
				Object[] assocArray = (Object[])param;
				// The array needs an even length, because each step reads a name and the value
				// after it. For example, {"query", "x", "limit", 5} gives two members, a string
				// query and an int limit.
				for (int iPair = 0; iPair < assocArray.length; iPair += 2) {
					partialRequest.append("\t\t\t\t\t\t\t");
					partialRequest.append("\t<member>\n");
					partialRequest.append("\t\t\t\t\t\t\t");
					partialRequest.append("\t\t<name>");
					partialRequest.append(StringUtils.escape(assocArray[iPair].toString()));
					partialRequest.append("</name>\n");
					partialRequest.append("\t\t\t\t\t\t\t");
					partialRequest.append("\t\t<value>");
					
					Object assocValue = assocArray[iPair + 1];
					if (assocValue instanceof String) {
						partialRequest.append("<string>");
						partialRequest.append(StringUtils.escape(assocValue.toString()));
						partialRequest.append("</string>");
					}
					
					else if (assocValue instanceof Integer) {
						partialRequest.append("<int>");
						partialRequest.append(assocValue.toString());
						partialRequest.append("</int>");
					}
					
					// A value that is neither String nor Integer still closes here, leaving an
					// empty value element.
					partialRequest.append("</value>\n");
					partialRequest.append("\t\t\t\t\t\t\t");
					partialRequest.append("\t</member>\n");
				}
				partialRequest.append("\t\t\t\t\t\t\t</struct>\n");
				partialRequest.append("\t\t\t\t\t\t</value>\n");
				partialRequest.append("\t\t\t\t\t</data>\n");
				partialRequest.append("\t\t\t\t</array>\n");
				partialRequest.append("\t\t\t</value>\n");
			}

			partialRequest.append("\t\t</param>\n");
		}
		partialRequest.append("\t</params>\n");
		partialRequest.append("</methodCall>\n");
		
		return partialRequest.toString();
	}
	
	/*
		Method invocation support for XMLRPC protocol
	 */
	public MethodCall(String methodName, Object... params) {
		this.methodName = methodName;
		this.params = params;
	}
	
	/**
	 * Both fields are public and are read each time toString runs, so changing them alters later
	 * output.
	 */
	public String methodName;
	public Object[] params;
}
