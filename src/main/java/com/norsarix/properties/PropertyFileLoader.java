/*
 * load(File) reads the file through the inherited stream loader, then rewrites every value with
 * its ${name} references expanded from the symbol map given at construction. Unknown symbols stay
 * in the value literally and are recorded. Problems accumulate across loads for the life of the
 * object.
 */
package com.norsarix.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Loads a properties file and replaces each ${name} in its values by the symbol of that name.
 * An unknown symbol is a problem; getList returns the problems, or null when there are none.
 */
public class PropertyFileLoader extends Properties {

    private final Map symbols;
    private List problems;

    public PropertyFileLoader(Map symbols) {
        this.symbols = symbols;
    }

    /** Loads the file; FileNotFoundException when it is missing. */
    public void load(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            load(in);
        } finally {
            // The stream closes even when parsing fails, and expansion runs only after a complete
            // load.
            in.close();
        }
        for (Enumeration e = propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            setProperty(key, expand(file, key, getProperty(key)));
        }
    }

    private String expand(File file, String key, String value) {
        StringBuilder b = new StringBuilder();
        int from = 0, start;
        while ((start = value.indexOf("${", from)) >= 0) {
            int end = value.indexOf('}', start);
            // A ${ with no closing brace ends scanning, and the rest of the value is kept
            // verbatim.
            if (end < 0) break;
            String name = value.substring(start + 2, end);
            Object v = symbols.get(name);
            b.append(value, from, start);
            if (v != null) {
                b.append(v);
            } else {
                b.append(value, start, end + 1);
                if (problems == null) problems = new ArrayList();
                problems.add(file + ": " + key + ": unknown symbol ${" + name + "}");
            }
            // Scanning resumes in the original value, so substituted text is never expanded again.
            // With home=/opt, "${home}/lib/${x}" gives "/opt/lib/${x}" and one problem for x.
            from = end + 1;
        }
        return b.append(value.substring(from)).toString();
    }

    public List getList() {
        return problems;
    }
}
