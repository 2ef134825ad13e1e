/*
 * Builds a token from the full bytes of a class-path resource, with the resource path kept as the
 * name.
 */
package com.norsarix.sec.token;

import com.norsarix.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A token whose value is a resource on the class path: "jar@&lt;resource path&gt;[:id]".
 */
public class JarFileToken extends Token {

    public JarFileToken(String name, long id) throws IOException {
        InputStream in = JarFileToken.class.getClassLoader().getResourceAsStream(name);
        // A missing resource is an IllegalArgumentException, while a failed read is an
        // IOException.
        if (in == null) throw new IllegalArgumentException("no token resource " + name);
        try {
            value = FileUtils.readBytes(in);
        } finally {
            // The stream is closed even if reading fails, and the fields are set only after a
            // complete read.
            in.close();
        }
        this.name = name;
        this.id = id;
        source = "jar";
    }
}
