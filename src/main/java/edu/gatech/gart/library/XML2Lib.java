/*
 * Reads a GART library XML file into a Library object. getLibrary loads the document through
 * XMLFileHandler and copies the root's name attribute into the Library. It turns each root-level
 * tag element into a Library tag and hands every samples element to Traverse. Traverse builds one
 * Sample per sample child, with its id, tags and feature vectors, and adds it to the same Library,
 * so several samples elements all accumulate into one result.
 */
package edu.gatech.gart.library;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML2Lib {

	/**
	 * Read only by getLibrary. The two-argument constructor joins its parts with a forward slash,
	 * e.g. "ws" and "lib1.xml" give "ws/lib1.xml".
	 */
	private String fullPath = null;
	
	public XML2Lib(String path) {
		this.fullPath = path;
	}
	
	/**
	 * Construct the path of GART XML library file from workspace name and XML file name.
	 * @param workspace gart_workspace path.
	 * @param fileName XML file name. (e.g. libxxxx.xml)
	 */
	public XML2Lib(String workspace, String fileName) {
		
		this.fullPath = workspace + "/" + fileName;
	}
	
	/**
	 * Only direct children named sample are used, and each must carry an integer id attribute,
	 * because getNamedItem returns null for a missing attribute. Inside a sample, tag and fvectors
	 * elements are read and other children are skipped.
	 */
	public void Traverse(Node n, Library lib) {

		NodeList nl = n.getChildNodes();
		
		for (int i=0;i<nl.getLength();i++) {
			Node sampleNode = nl.item(i);
			if (sampleNode.getNodeName().equals("sample")) {
				Sample sam = new Sample();
				
				int id = new Integer(sampleNode.getAttributes().getNamedItem("id").getNodeValue());
				sam.setId(id);
				
				// Parsing tags
				NodeList samChildren = sampleNode.getChildNodes();
				for (int j=0;j<samChildren.getLength();j++) {
					Node samChildNode = samChildren.item(j);
					if (samChildNode.getNodeType() == Node.ELEMENT_NODE &&
						samChildNode.getNodeName().equals("tag")) {
						
	    				NamedNodeMap attributes = samChildNode.getAttributes();
	    				
	    				Tag tag = new Tag();
	    				
	    				for (int k=0;k<attributes.getLength();k++ ) {
	    					Node attrNode = attributes.item(k);
	    					String group = attrNode.getNodeName();
	    					String value = attrNode.getNodeValue();
	    					
	    					tag.putAttribute(group, value);
	    				}
	    				
	    				// Sample tags get checkLabel once all their attributes are set; root-level
	    				// tags in getLibrary do not.
	    				tag.checkLabel();
	    				
	    				sam.addTag(tag);
	    				
					} else if (samChildNode.getNodeType() == Node.ELEMENT_NODE &&
							samChildNode.getNodeName().equals("fvectors")) {
						
						// Parsing feature vectors

						NodeList vList = samChildNode.getChildNodes();
						for (int k = 0; k < vList.getLength(); k ++) {
							Node vNode = vList.item(k);
							if (vNode.getNodeName().equals("v")) {
								
								// A v element holds rows separated by newlines, with values
								// separated by single spaces. For example, "1.0 2.0\n3.0 4.0"
								// yields two vectors of two Floats each, added in order. Trimming
								// lets the splits start and end on values.
								String fVectors = vNode.getTextContent().trim();
								String fVector[] = fVectors.split("\n", 0);
								
								for (int m = 0; m < fVector.length; m++) {
									String vecs[] = fVector[m].trim().split(" ", 0);
									Number numArray[] = new Number[vecs.length];
									for (int l = 0; l < vecs.length; l++) {
										numArray[l] = new Float(vecs[l]);
									}
									sam.addVector(numArray);
								}
							}
						}
					}
				}
				// End of parsing
				
				// Add sample to library.
				lib.addSample(sam);
			}
		}
	}
	
	/**
	 * Read errors are rethrown unchanged. getAttribute returns an empty string when the root has
	 * no name attribute. Root-level tag attributes are copied as name/value pairs.
	 */
	public Library getLibrary() throws Exception {
		XMLFileHandler xfh = new XMLFileHandler();
		Document doc = null;
		try {
			doc = xfh.readFromFile(this.fullPath);
		} catch (Exception e) {
			throw e;
		}
		
		Library lib = new Library();

		// Load the root element
		Element root = doc.getDocumentElement();
		String libName = root.getAttribute("name");
		lib.setName(libName);

		NodeList nl = root.getChildNodes();
		for (int i=0;i < nl.getLength();i++) {
			Node n = nl.item(i);
			
			if (n.getNodeType() == Node.ELEMENT_NODE &&
				n.getNodeName().equals("tag")) {
				NamedNodeMap attributes = n.getAttributes();
				
				Tag tag = new Tag();
				
				for (int j=0;j<attributes.getLength();j++ ) {
					Node attrNode = attributes.item(j);
					String group = attrNode.getNodeName();
					String value = attrNode.getNodeValue();
					
					tag.putAttribute(group, value);
				}
				
				lib.addTag(tag);
				
			} else if (n.getNodeType() == Node.ELEMENT_NODE &&
					n.getNodeName().equals("samples")) {
				Traverse(n, lib);
			}
		}
	    
	    return lib;
	}

}
