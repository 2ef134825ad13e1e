/*
 * Abstract base for templates. Subclasses supply init and write, and setContent and render are the
 * public entry points that forward to them. TemplateEngine.loadTemplate calls setContent before
 * handing a template out.
 */
package com.norsarix.templateengine;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * A template of some engine, filled from maps of values.
 */
public abstract class Template {

    /** Compiles the given template text into this template. */
    public abstract void init(String text);

    /** Renders the template with the given fields to out. */
    public abstract void write(Map context0, Map context1, Writer out) throws IOException;

    public void render(Map context0, Map context1, Writer out) throws IOException {
        // Both maps are passed through unchanged; how they are combined is up to the subclass.
        write(context0, context1, out);
    }

    public void setContent(String text) {
        init(text);
    }
}
