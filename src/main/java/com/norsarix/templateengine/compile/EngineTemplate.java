package com.norsarix.templateengine.compile;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/** Loads a template using the new template engine.
 */
public class EngineTemplate extends com.norsarix.templateengine.Template {
	private Template registry;


	/** Sets up the underlying compiled template.
	 */
	public void init(String path) {
		// Each init call replaces the compiled template with a new one.
		registry = new Template(path);
	}


	/** Render the template.
	 *@param context0 table of global fields
	 *@param context1 unused
	 *@param out the writer receiving the output
	 * @throws java.io.IOException
	 *@see com.norsarix.templateengine.Template#write(java.util.Map, java.util.Map, java.io.Writer)
	 */

	public void write(Map context0, Map context1, Writer out) throws IOException {
		// Only context0 reaches the template; context1 is ignored.
		out.write(registry.render(context0));
	}


}
