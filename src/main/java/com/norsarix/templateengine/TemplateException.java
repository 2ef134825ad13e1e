/*
 * A checked exception whose message is built from the engine name alone, e.g. "template engine not
 * available: velocity".
 */
package com.norsarix.templateengine;

/**
 * A template engine that is asked for is not available.
 */
public class TemplateException extends Exception {

    public TemplateException(String engineName) {
        super("template engine not available: " + engineName);
    }
}
