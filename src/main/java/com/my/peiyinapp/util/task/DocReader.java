/*
 * Extracts the plain text of Word documents with Apache POI. readDoc reads the older binary .doc
 * format through WordExtractor, and readDocx reads the XML-based .docx format through
 * XWPFDocument. Both methods trim the result. Any exception, such as a missing file or a file in
 * the other format, becomes an empty string.
 */
package com.my.peiyinapp.util.task;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.FileInputStream;
import java.io.InputStream;

/** The text of Word files (Apache POI); "" when a file can't be read. */
public class DocReader {
    public static String readDoc(String path) {
        // Try-with-resources closes the extractor and then the stream, even when extraction
        // throws.
        try (InputStream in = new FileInputStream(path); WordExtractor extractor = new WordExtractor(in)) {
            return extractor.getText().trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static String readDocx(String path) {
        try (InputStream in = new FileInputStream(path);
             XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(in))) {
            return extractor.getText().trim();
        } catch (Exception e) {
            return "";
        }
    }
}
