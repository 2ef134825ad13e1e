/*
 * A single shared instance answers for one engine name only, "postx", compared case-insensitively.
 * Every query method returns that name or tests against it. getTemplate makes a fresh
 * EngineTemplate. loadTemplate reads the files, concatenates them, and compiles the result into
 * that template through setContent.
 */
package com.norsarix.templateengine;

import com.norsarix.templateengine.compile.EngineTemplate;
import com.norsarix.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The registry of template engines. Only the native engine (compile.Template) is offered, under the
 * name "postx".
 */
public class TemplateEngine {

    public static final String DEFAULT_ENGINE = "postx";

    /**
     * getInstance and getDefault both return this object, which holds no state.
     */
    private static final TemplateEngine INSTANCE = new TemplateEngine();

    public static TemplateEngine getInstance() {
        return INSTANCE;
    }

    public static TemplateEngine getDefault() {
        return INSTANCE;
    }

    public String getName() {
        return DEFAULT_ENGINE;
    }

    public String getDefaultName() {
        return DEFAULT_ENGINE;
    }

    public String getDefaultEngineName() {
        return DEFAULT_ENGINE;
    }

    public boolean isAvailable(String engine) {
        // A null name gives false, so getTemplate and loadTemplate reject it.
        return DEFAULT_ENGINE.equalsIgnoreCase(engine);
    }

    public boolean hasEngine(String engine) {
        return isAvailable(engine);
    }

    /** An empty template of the engine, to be given its text by setContent. */
    public Template getTemplate(String engine) {
        // Unlike loadTemplate, this reports an unknown engine as an unchecked exception.
        if (!isAvailable(engine)) throw new IllegalArgumentException("template engine not available: " + engine);
        return new EngineTemplate();
    }

    /** Reads the files (one after the other) in the charset and compiles them. */
    public Template loadTemplate(String engine, String[] files, String charset) throws IOException {
        // Checked before any file is read.
        if (!isAvailable(engine)) throw new IOException("template engine not available: " + engine);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            // Files are joined with nothing between them, so a file without a final newline runs
            // into the next one. A null charset means ISO-8859-1.
            text.append(FileUtils.readFileToStringWithEncoding(new File(files[i]), charset == null ? "ISO-8859-1" : charset));
        }
        Template template = getTemplate(engine);
        template.setContent(text.toString());
        return template;
    }

    /** As loadTemplate; the properties serve other engines only. */
    public Template createTemplate(String engine, String[] files, Properties props, String encoding) throws IOException {
        // props is never read.
        return loadTemplate(engine, files, encoding);
    }
}
