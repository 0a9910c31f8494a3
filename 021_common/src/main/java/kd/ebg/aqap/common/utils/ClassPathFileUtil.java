/*
 * Reads a class path resource whole into a string through the thread's context class loader, as
 * UTF-8 unless a charset name is given.
 */
package kd.ebg.aqap.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Reads text files from the class path (test messages, routes).
 */
public class ClassPathFileUtil {

    private ClassPathFileUtil() {
    }

    public static String readFile(String fileName) throws IOException {
        return readFile(fileName, StandardCharsets.UTF_8.name());
    }

    public static String readFile(String fileName, String charsetName) throws IOException {
        // Class loader resource names carry no leading slash, so "/a.txt" and "a.txt" find the
        // same file.
        String name = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                // A missing file raises an unchecked IllegalArgumentException, not an IOException.
                throw new IllegalArgumentException("class path file not found: " + fileName);
            }
            return IOUtils.toString(in, Charset.forName(charsetName));
        }
    }
}
