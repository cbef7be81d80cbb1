/*
 * Turns an HTKOptions object into an XML DOM and writes it to the path given at construction.
 * writeToFile builds the tree with createDoc and passes it to XMLFileHandler for output. The tree
 * has one "gart" root with four sections in a fixed order: directory (project and library paths),
 * ext (sample and vector settings), hmm (state count and skip) and htk (the command list and macro
 * text). Numeric options are stored as their decimal text.
 */
package edu.gatech.gart.ml.htk;

import edu.gatech.gart.library.XMLFileHandler;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Opt2XML {

	/**
	 * Output file path, set once in the constructor and read only by writeToFile.
	 */
	private String path = null;
	
	private XMLFileHandler fileHandler = null;
	
	public Opt2XML(String path) {
		this.path = path;
	}
	
	/**
	 * A new XMLFileHandler is created on every call, so no writer state is carried between saves.
	 */
	public void writeToFile(HTKOptions opt) throws FileNotFoundException, UnsupportedEncodingException {		
		fileHandler = new XMLFileHandler();
		
		fileHandler.writeToFile(createDoc(opt), path);
		
	}
	
	/**
	 * Returns null when opt is null, since the whole tree is built inside the null check.
	 */
	public Document createDoc(HTKOptions opt) throws FileNotFoundException {			
		Document document = null;
		
		if(opt != null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder;

	        try {
	            builder = factory.newDocumentBuilder();
	            document = builder.newDocument();
	        } catch (ParserConfigurationException pce) {
	            pce.printStackTrace();
	        }

	        // All four sections hang from this root, in the order they are appended below.
	        Element root = document.createElement("gart");
	        
	        document.appendChild(root);
	        
	        Element directoryElem = document.createElement("directory");
	        Element prjElem = document.createElement("prj");
	        prjElem.setTextContent(opt.getPRJ_DIR());
	        Element libraryElem = document.createElement("library");
	        libraryElem.setTextContent(opt.getLibraryPath());
	        
	        directoryElem.appendChild(prjElem);
	        directoryElem.appendChild(libraryElem);
	        
	        root.appendChild(directoryElem);
	        
	        Element extElem = document.createElement("ext");
	        
	        Element samplePeriodElem = document.createElement("sampleperiod");
	        // Numbers become text by concatenating with an empty string; for example, a vector
	        // size of 3 is stored as "3".
	        samplePeriodElem.setTextContent(opt.getSampPeriod()+"");
	        Element sampleSizeElem = document.createElement("samplesize");
	        sampleSizeElem.setTextContent(opt.getSampSize()+"");
	        Element parameterKindElem = document.createElement("parameterkind");
	        parameterKindElem.setTextContent(opt.getParmKind()+"");
	        Element vectorSizeElem = document.createElement("vectorsize");
	        vectorSizeElem.setTextContent(opt.getVectorSize()+"");
	        
	        extElem.appendChild(samplePeriodElem);
	        extElem.appendChild(sampleSizeElem);
	        extElem.appendChild(parameterKindElem);
	        extElem.appendChild(vectorSizeElem);
	         
	        root.appendChild(extElem);
	        
	        Element hmmElem = document.createElement("hmm");
	        
	        Element numStateElem = document.createElement("numstate");
	        numStateElem.setTextContent(opt.getNum_state()+"");
	        Element skipElem = document.createElement("skip");
	        skipElem.setTextContent(opt.getSkip() + "");
	        
	        hmmElem.appendChild(numStateElem);
	        hmmElem.appendChild(skipElem);
	        
	        root.appendChild(hmmElem);
	        
	        Element htkElem = document.createElement("htk");
	        
	        Element commandsElem = document.createElement("commands");
	        
	        ArrayList<String> commands = opt.getCommands();
	        // A null list still leaves an empty commands element, so the htk section always
	        // contains one.
	        if(commands != null) {
	        	for(int i=0; i < commands.size(); i++) {
	        		// Each command becomes its own "c" child, in the same order as the list.
	        		Element commandElem = document.createElement("c");	   
	        		commandElem.setTextContent(commands.get(i));
	        		commandsElem.appendChild(commandElem);
	        	}
	        }
	        
	        htkElem.appendChild(commandsElem);
	        
	        
	        Element newMacroElem = document.createElement("newmacro");
	        // The whole macro text goes into one element; the DOM escapes any markup characters it
	        // contains when it is serialized.
	        newMacroElem.setTextContent(opt.getNewMacro());
	        htkElem.appendChild(newMacroElem);
	        
	        root.appendChild(htkElem);
		}
				
		return document;
	}

}
