package edu.gatech.gart.library;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads and writes XML files as DOM documents.
 */
public class XMLFileHandler {

	/**
	 * Parses an XML file.
	 * 
	 * @param path
	 *            Path of the file
	 * @return The parsed document
	 */
	public Document readFromFile(String path) throws ParserConfigurationException, SAXException, IOException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(path);
	}

	/**
	 * Writes a document to a file as UTF-8, replacing the file.
	 * 
	 * @param doc
	 *            Document to write
	 * @param path
	 *            Path of the file
	 */
	public void writeToFile(Document doc, String path) throws FileNotFoundException, UnsupportedEncodingException {
		Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			out.close();
		} catch (TransformerException | IOException e) {
			throw new IllegalStateException("Unable to write " + path, e);
		}
	}
}
