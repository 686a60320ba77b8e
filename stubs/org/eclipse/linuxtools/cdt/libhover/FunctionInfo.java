/* Stand-in for Eclipse Linux Tools' FunctionInfo: one function's documentation. */
package org.eclipse.linuxtools.cdt.libhover;

import java.util.ArrayList;

public class FunctionInfo {
	private final String name;
	private String prototype;
	private String returnType;
	private String description;
	private final ArrayList<String> headers = new ArrayList<>();

	public FunctionInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPrototype() {
		return prototype;
	}

	public void setPrototype(String prototype) {
		this.prototype = prototype;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<String> getHeaders() {
		return headers;
	}

	public void addHeader(String header) {
		headers.add(header);
	}
}
