package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.egf.common.context.EBContext;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Base of the handlers of the files an overseas bank drops for the gateway (statements, intraday
 * reports, payment acknowledgements): the bank version's context and the readers of the XML and
 * SWIFT files.
 */
public abstract class AbstractOverseaHandler extends AbstractBizHandler {

    /**
     * Set by initContext before any file is handed over.
     */
    protected EBContext context;

    public abstract void initContext(EBContext ebContext);

    /**
     * Whether this handler reads the file of that name.
     */
    public abstract boolean isNeedToProcessFile(String fileName);

    /**
     * Root element of an XML file read in the given charset.
     */
    protected Element getRootFromFile(File file, String charset) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();
        // External entities and external DTDs are off, so parsing a bank file reads only that file
        // and fetches no other file or URL.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The bytes are decoded with the caller's charset. An encoding named in the XML
        // declaration is not used, because the parser receives characters, not bytes.
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), charset)) {
            Document document = builder.build(reader);
            return document.getRootElement();
        }
    }

    /**
     * The text blocks (block 4) of the SWIFT messages in the file; a file without block markers is
     * read as one text block.
     */
    protected List<SwiftTextBlock> readFileContentAsString(File file) throws IOException {
        // SWIFT files are always read as UTF-8.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return SwiftTextBlock.parseMessages(content);
    }
}
