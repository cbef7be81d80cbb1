package edu.gatech.gart.ml.htk;

import edu.gatech.gart.library.XMLFileHandler;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads HTKOptions back from the XML file that Opt2XML writes.
 */
public class XML2Opt {

	private String path = null;

	private Document doc = null;

	public XML2Opt(String path) {
		this.path = path;
	}

	/**
	 * Reads the options. Their name is the file name less ".xml", so they save back to the same
	 * file.
	 */
	public HTKOptions getOptions() throws Exception {
		doc = new XMLFileHandler().readFromFile(path);

		HTKOptions opt = new HTKOptions(new File(path).getName().replaceFirst("\\.xml$", ""));
		opt.setPRJ_DIR(text("prj"));
		opt.setLibraryPath(text("library"));
		opt.setSampPeriod(Integer.parseInt(text("sampleperiod")));
		opt.setSampSize(Integer.parseInt(text("samplesize")));
		opt.setParmKind(Integer.parseInt(text("parameterkind")));
		opt.setVectorSize(Integer.parseInt(text("vectorsize")));
		opt.setNum_state(Integer.parseInt(text("numstate")));
		opt.setSkip(Integer.parseInt(text("skip")));

		NodeList cList = doc.getElementsByTagName("c");
		if (cList.getLength() > 0) {
			ArrayList<String> commands = new ArrayList<String>();
			for (int i = 0; i < cList.getLength(); i++)
				commands.add(cList.item(i).getTextContent());
			opt.setCommands(commands);
		}

		opt.setNewMacro(text("newmacro"));
		return opt;
	}

	/**
	 * Returns the text of the first element of that name.
	 */
	private String text(String name) {
		return doc.getElementsByTagName(name).item(0).getTextContent();
	}
}
