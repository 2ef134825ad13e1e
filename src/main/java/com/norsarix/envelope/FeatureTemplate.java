package com.norsarix.envelope;

import com.norsarix.util.PositionedParseException;
import com.norsarix.util.StringConversion;
import com.norsarix.util.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Envelope part built from a set of feature files, whose dependencies are
 * listed in a "Features" file.
 */
public class FeatureTemplate extends EnvelopePart {
	private static final Logger logger;
	private static final String[] delimiters = { "<", ">" };
	final static Object[][] defaultEntries = new Object[][] {
		{ EnvelopePart.LIBRARY, new String[] {"lib","ob.lib"} },
	};
	private static final Map sharedFeatures = new HashMap();
	private static final Map sharedDependencies = new HashMap();
	private Map features = null;
	private String featureFileDir;
	private File dir;
	
	static {
		logger = Logger.getLogger(FeatureTemplate.class);
		EnvelopePart.register(defaultEntries, sharedFeatures, sharedDependencies);
	}
	
	/**
	 * Creates a new template using the given feature root directory and feature file name.
	 * 
	 * @param rootDir - A container specific parent directory, from which <code>featureFileDir</code> is
	 * specified.   This argument can be null, in which case, <code>featureFileDir</code>
	 * is assumed to be a full path. 
	 * 
	 * @param featureFileDir - The path to the feature root directory.
	 * 
	 * @param charset - Default encoding of the included files.
	 * 
	 * @param fromStream - Passed on to each file dependency.
	 * @throws IOException 
	 */
	public FeatureTemplate(File rootDir, String featureFileDir, String charset, boolean fromStream) throws PositionedParseException, IOException {
		// The part type is looked up by the feature directory name among the registered entries.
		partType = getFeatureIndex(featureFileDir);
		if(charset != null) {
			// Only checks the charset name so a bad one fails here rather than while reading
			// files.
			String force = new String(new byte[0], charset);	// Throws if the charset is unsupported
		}
		
		this.featureFileDir = featureFileDir;
		this.charset = charset;
		dir = rootDir == null ? new File(featureFileDir) :  new File(rootDir, featureFileDir);
		requireFileOrDirectory(dir, false);
		File depFile = new File(dir, "Features");
		requireFileOrDirectory(depFile, true);
		features = parseFeatureFile(dir, depFile, fromStream);
	}
	
	/**
	 * Creates a new template using the given feature root directory and feature file name.
	 * @throws IOException 
	 */
	public FeatureTemplate(String rootPath, String fileName, String charset, boolean fromStream) throws PositionedParseException, IOException {
		this(rootPath == null ? null : new File(rootPath), fileName, charset, fromStream);
	}
	
	/**
	 * Parses a feature file.
	 * 
	 * @param rootDir - Base directory against which the indicated targets are attempted 
	 * to resolve to files.
	 * 
	 * @param featureFile - The feature file.
	 * 
	 * @return the parsed feature map
	 * @throws IOException 
	 */
	private Map parseFeatureFile(File rootDir, File featureFile, boolean fromStream) throws PositionedParseException, IOException {
		BufferedReader reader;
		InputStream in = new FileInputStream(featureFile);
		InputStreamReader iReader;
		try {
			iReader = new InputStreamReader(in, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			iReader = new InputStreamReader(in);
		}
		reader = new BufferedReader(iReader);
		Map nameMap;
		Map featureMap;
		try {
			boolean continuation;
			String line;
			int lineNr;
			DependencyNode from;

			// Targets that are referenced but not defined anywhere
			nameMap = new HashMap();
			featureMap = new HashMap(40);
			lineNr = 0;
			from = null;
			continuation = false;
			while ((line = reader.readLine()) != null) {
				lineNr++;
				if (line.length() > 0) {
					// A line starting with whitespace continues the previous target
					continuation = Character.isWhitespace(line.charAt(0));
					int punchOut = line.indexOf("#");
					if (punchOut != -1) {
						line = line.substring(0, punchOut);
					}
					line = line.trim();
				}

				// A blank or comment-only line ends the current target, so a following
				// continuation line is an error.
				if (line.length() == 0) {
					from = null;
					continue;
				}

				if (continuation) {
					if (from == null) {
						throw new PositionedParseException("invalid continuation", lineNr);
					}
				} else {
					String[] temp = StringConversion.split(line, ":");
					// Exactly one colon is allowed, and the target name before it must not be
					// empty.
					if (temp.length != 2 || (temp[0] = temp[0].trim()).length() == 0) {
						throw new PositionedParseException("malformed line", lineNr);
					}
					line = temp[1].trim();
					from = (DependencyNode) (featureMap.get(temp[0]));
					if (from == null) {
						String sprout = temp[0];
						from = new DependencyNode(temp[0]);
						featureMap.put(sprout, from);
					} else {
						nameMap.remove(temp[0]);
					}
				}

				if (line.length() == 0) {
					continue;
				}

				String[] target = StringConversion.split(line, " ");
				for (int i = 0; i < target.length; i++) {
					String targetName = target[i];
					String encoding;
					// A target written as "<encoding>name" gives that file its own encoding; this
					// is only allowed for file targets.
					if (targetName.startsWith(delimiters[0])) {
						String[] temp = StringConversion.split(targetName.substring(delimiters[0].length()), delimiters[1]);
						if (temp.length != 2 || temp[0].length() == 0 || temp[1].length() == 0) {
							throw new PositionedParseException("malformed encoding specifier", lineNr);
						}
						encoding = temp[0];
						targetName = temp[1];
					} else {
						encoding = null;
					}
					DependencyNode to = (DependencyNode) (featureMap.get(targetName));
					if (to == null) {
						File targetFile = new File(rootDir, targetName);
						// Targets are first resolved as files under the root directory; only names
						// with no file become abstract features.
						if (targetFile.exists()) {
							if (encoding == null) {
								encoding = this.charset;
							}
							// File nodes are not put in the feature map, so a later reference to
							// the same file name builds a new node.
							to = new DependencyNode(targetName, targetFile, encoding, fromStream);
						} else {
							if (encoding != null) {
								throw new PositionedParseException("encoding can only be specified on a file dependency", lineNr);
							}
							to = new DependencyNode(targetName);
							featureMap.put(targetName, to);
							nameMap.put(targetName, null);
						}
					} else if (to.isFile()) {
						if (encoding == null) {
							encoding = this.charset;
						}
						// Re-referencing a feature that is a file must use the same encoding,
						// defaulting to the template's charset.
						if (!encoding.equals(to.getEncoding())) {
							throw new PositionedParseException("inconsistent encodings specified", lineNr);
						}
					} else if (encoding != null) {
						throw new PositionedParseException("encoding can only be specified on a file dependency", lineNr);
					}
					from.addDependency(to);
				}
			}
		} finally {
			reader.close();
			iReader.close();
			in.close();
		}

		if (!nameMap.isEmpty()) {
			Set keySet = nameMap.keySet();
			String[] nameList = (String[]) keySet.toArray(new String[keySet.size()]);
			String msg;
			if (nameList.length == 1) {
				msg = "required target `" + nameList[0] + "' doesn't exist";
			} else {
				// E.g. names a, b and c give "required targets `a', `b' and `c' don't exist".
				msg = "required targets `" + StringConversion.join(nameList, 0, nameList.length - 1, "', `") + "' and `"
						+ nameList[nameList.length - 1] + "' don't exist";
			}
			throw new PositionedParseException(msg);
		}

		return featureMap;
	}

	/**
	 * Ensure that the given file exists and is either a file or directory depending
	 * on the <code>isFile</code> argument.
	 * 
	 * @param file - The file.
	 * 
	 * @param isFile - If the file is expected to be a file.
	 * 
	 * @throws FileNotFoundException
	 */
	private static void requireFileOrDirectory(File file, boolean isFile) throws FileNotFoundException {
		try {
			if (!file.exists()) {
				throw new FileNotFoundException("`" + file + "' doesn't exist");
			}
			if (isFile ? !file.isFile() : !file.isDirectory()) {
				throw new IllegalArgumentException("`" + file + "' isn't a " + (isFile ? "file" : "directory"));
			}
		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Returns the index of an existing envelope part given the feature file name.
	 * 
	 * @param featureFileName - The feature file's name.
	 * @return the index
	 */
	public static int getFeatureIndex(String featureFileName) {
		return lookupType(sharedDependencies, featureFileName);
	}
	
	public String getFeatureText(String name, boolean flush) throws IOException {
		if(name == null) {
			name = ".Default";
		}
		return buildText(new String[] { name }, flush);
	}

	/* (non-Javadoc)
	 * @see com.norsarix.envelope.EnvelopePart#render(boolean)
	 */
	public String render(boolean flush) throws IOException {
		return getFeatureText(".Default", flush);
	}
	
	/**
	 * Builds a concatenation of the content of all the named features.<p>
	 * 
	 * @param names - Names of the features needed by the caller. Passing <code>null</code>
	 * selects the default feature.
	 * 
	 * @param flush - Passed on when sizing each feature; also resets the digest.
	 * 
	 * @return A text representing the concatenation of the specified features,
	 * in the given order.
	 * 
	 * @throws IOException 
	 */
	public String buildText(String[] names, boolean flush) throws IOException {
		if(names == null) {
			names = new String[] { ".Default" };
		}
		// Two extra slots hold the optional ".First" and ".Last" features around the requested
		// ones.
		DependencyNode[] list = new DependencyNode[names.length + 2];
		int listSize = 0;
		int size = 0;
		Map processedSymbols = new HashMap();
		// Flushing also drops the cached digest so digest() recomputes it.
		if(flush) {
			digest = null;
		}
		
		DependencyNode node = (DependencyNode)(features.get(".First"));
		if(node != null) {
			list[0] = node;
			size += DependencyNode.sizeOf(node, flush, processedSymbols);
			++listSize;
		}
		for(int i = 0; i < names.length; i++) {
			node = (DependencyNode) (features.get(names[i]));
			if(node == null) {
				// A missing ".Default" is skipped silently; any other unknown name is an error.
				if(names[i].equals(".Default")) {
					continue;
				}
				throw new IllegalArgumentException("no such feature `" + names[i] + "'");
			}
			list[listSize] = node;
			size += DependencyNode.sizeOf(node, flush, processedSymbols);
			++listSize;
		}
		node = (DependencyNode) (features.get(".Last"));
		if(node != null) {
			list[listSize] = node;
			size += DependencyNode.sizeOf(node, flush, processedSymbols);
			++listSize;
		}
		
		// The summed sizes only presize the buffer.
		final StringBuffer buffer = new StringBuffer(size);
		// The shared-symbol map is cleared so the append pass starts fresh and does not skip
		// content already counted during sizing.
		processedSymbols.clear();
		for(int i = 0; i < listSize; i++) {
			DependencyNode.appendContent(list[i], buffer, false, processedSymbols);
		}
		
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see com.norsarix.envelope.EnvelopePart#render()
	 */
	public String render() throws IOException {
		return getFeatureText(".Default", true);
	}

	/* (non-Javadoc)
	 * @see com.norsarix.envelope.EnvelopePart#digest()
	 */
	public Version digest() {
		// The digest is cached; it stays the null version when ".Version" is missing or its
		// content has no "Version: " marker.
		if(digest == null) {
			digest = Version.NULL_VERSION;
			try {
				String content = DependencyNode.contentOf((DependencyNode) (features.get(".Version")));
				int keyLocation = content.indexOf("Version: ");
				if(keyLocation >= 0) {
					// Parses 21 characters starting right after the "Version: " marker.
					digest = new Version(content, keyLocation + "Version: ".length(), 21);
				}
			} catch(Exception e) {
				// Ignore, keep the null version
			}
		}
		
		return digest;
	}
}
