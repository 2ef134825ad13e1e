/*
 * Models the include graph used to build a document: feature nodes hold an ordered list of child
 * nodes, and file nodes hold the cached text of one file. The static helpers sizeOf, appendContent
 * and contentOf walk the graph depth-first and share a visited map keyed by node name, so each
 * name contributes at most once and cycles end. File nodes load their text through reload, which
 * reads the file again only when forced, never read before, or its modification time has changed.
 */
package com.norsarix.envelope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Represents a node in the dependency graph.  A dependency is either
 * a separate file which can be included literally into the document,
 * or another template feature tag.  (Feature folders are inserted
 * recursively into the document.)
 */
class DependencyNode
	{
	private static final Logger log = Logger.getLogger(DependencyNode.class);
	/**
	 * Null for file nodes and a list for feature nodes; addDependency uses this to tell the two
	 * kinds apart.
	 */
	private ArrayList dependencies = null;
	private File file = null;
	/**
	 * Cached file text; it stays null until the first reload.
	 */
	private String content = null;
	private String encoding = null;
	/**
	 * Modification time seen at the last read; 0 means the file has not been read yet.
	 */
	private long lastModified = 0;
	/**
	 * Used as the key in the visited maps, so two nodes with the same name count as one during a
	 * walk.
	 */
	private String name = null;
	/**
	 * Creates a feature node.  The node is not bound to a file and will
	 * initially have no contents.
	 */
	public DependencyNode(String name)
		{
		if (log.isDebugEnabled())
			log.debug("Creating feature Node " + name);
		this.name = name;
		this.dependencies = new ArrayList();
		}
	/**
	 * Creates a file node which is bound to a file.  Moreover,
	 * you can choose whether the file contents should be loaded
	 * right away.
	 */
	public DependencyNode(String name, File file,
		String encoding, boolean loadNow) throws IOException
		{
		if (log.isDebugEnabled())
			log.debug("Creating file Node " + name + " from file " + file
				+ (encoding == null ? "" : " using encoding " + encoding));
		this.name = name;
		// A missing file fails now rather than at the first read.
		if (!file.exists())
			throw new FileNotFoundException();
		// Decoding an empty array throws UnsupportedEncodingException, an IOException, for an
		// unknown charset name, so a bad encoding is rejected here.
		if (encoding != null)
			new String(new byte[0], encoding); // check if valid
		this.file = file;
		this.encoding = encoding;
		if (loadNow)
			reload(true);
		}
	/**
	 * Entry point for size walks; the caller supplies the visited map, which lets several walks
	 * share one set of already-counted names.
	 */
	static int sizeOf(DependencyNode node, boolean raw, Map visited)
		throws IOException
		{
		return node.computeSize(raw, visited);
		}
	/**
	 * Gets the length of the contents of this node; recursively sums
	 * the sizes of all dependencies.  Each name is counted only once.
	 * @param raw if true, a file node re-reads its file when it was
	 *   modified.
	 * @throws IOException
	 */
	private int computeSize(boolean raw, final Map visited) throws IOException
		{
		int contentLength = 0;
		// A name already in the map contributes 0. Example: feature A depends on file B (100
		// chars) and on feature C, which depends on B again and on file D (40 chars); the size of
		// A is 140, not 240.
		if (!visited.containsKey(name))
			{
			if (log.isDebugEnabled())
				log.debug("Getting size of " + this);
			// The name is marked before recursing, so a node that depends on itself, directly or
			// through others, is visited only once.
			visited.put(name, null);
			if (this.isFile())
				{
				// Not yet loaded: forced read. Loaded with raw set: reload(false), which reads
				// again only if the file changed. Loaded with raw clear: the cached text is used.
				if (raw || content == null)
					reload(content == null);
				contentLength += content.length();
				}
			else
				{
				final int numDependencies = dependencies.size();
				for (int i = 0; i < numDependencies; i++)
					{
					contentLength +=
							((DependencyNode) dependencies.get(i)).
								computeSize(raw, visited);
					}
				}
			}
		return contentLength;
		}
	/**
	 * Appends the contents of the node and its dependencies to the buffer.
	 * @param raw if true, a file node re-reads its file when it was
	 *   modified.
	 * @throws IOException
	 */
	static void appendContent(DependencyNode node, StringBuffer buffer,
		boolean raw, Map visited) throws IOException
		{
		node.appendTo(buffer, raw, visited);
		}
	/**
	 * Appends the contents of this node and its dependencies to the
	 * buffer.  Each name is appended only once.
	 * @param raw if true, a file node re-reads its file when it was
	 *   modified.
	 * @throws IOException
	 */
	private void appendTo(StringBuffer buffer,
		boolean raw, final Map visited) throws IOException
		{
		// Same visiting rule as computeSize, so the appended text has the length computeSize
		// reports for the same graph and flags.
		if (!visited.containsKey(name))
			{
			if (log.isDebugEnabled())
				log.debug("Getting content of " + this);
			visited.put(name, null);
			if (this.isFile())
				{
				if (raw || content == null)
					reload(content == null);
				buffer.append(content);
				}
			else
				{
				final int numDependencies = dependencies.size();
				for (int i = 0; i < numDependencies; i++)
					{
					((DependencyNode) dependencies.get(i)).
							appendTo(buffer, raw, visited);
					}
				}
			}
		}
	/**
	 * Starts a fresh visited map with raw set, so changed files are read again.
	 */
	static String contentOf(DependencyNode node) throws IOException
		{
		return node.content();
		}
	/**
	 * Collects the contents of this node and its dependencies.
	 * @param raw if true, file nodes re-read their files when they were
	 *   modified.
	 * @throws IOException
	 */
	private String readContent(boolean raw) throws IOException
		{
		StringBuffer content = new StringBuffer();
		appendTo(content, raw, new HashMap());
		return content.toString();
		}
	/**
	 * Collects the contents of this node and its dependencies,
	 * re-reading modified files.  Directly calls readContent(true).
	 * @throws IOException
	 * @see #readContent
	 */
	private String content() throws IOException
		{
		return readContent(true);
		}
	/**
	 * Adds a dependency to this feature node.
	 * @param dependency The dependency node to add.
	 * @throws IllegalArgumentException If not a feature node.
	 */
	public void addDependency(DependencyNode dependency)
		{
		// File nodes have no dependency list and cannot take children.
		if (dependencies == null)
			throw new IllegalArgumentException("can't add a "
				+ "dependency to a file node");
		dependencies.add(dependency);
		if (log.isDebugEnabled())
			log.debug(this + " now depends upon " + dependency);
		}
	/**
	 * Is this node bound to a file?
	 */
	public boolean isFile()
		{
		return file != null;
		}
	/**
	 * Reloads the file if it was modified.
	 * @param force if true, the file is reloaded even if it was not modified.
	 * @return changed
	 */
	public boolean reload(boolean force) throws IOException
		{
		boolean changed = false;
		if (this.file != null)
			{
			if (!file.exists())
				throw new FileNotFoundException(
					file.getPath() + " no longer exists");
			// Read once, so the comparison and the stored value use the same timestamp.
			long lastModified = file.lastModified();
			if (force || this.lastModified == 0 || this.lastModified
				!= lastModified)
				{
				if (log.isDebugEnabled())
					{
					if (this.lastModified == 0)
						log.debug(file + " never read, reading");
					else if (this.lastModified != lastModified)
						log.debug(file + " modified, re-reading");
					else
						log.debug(file +
							" not modified, force re-reading");
					}
				// The buffer is sized from the file length in bytes to avoid growth while
				// appending.
				StringBuffer content =
					new StringBuffer((int) file.length());
				Reader reader = null;
				final char[] charBuffer = new char[16 * 1024];
				try
					{
					final FileInputStream stream =
						new FileInputStream(this.file);
					// Without an encoding, ISO-8859-1 is used, which turns each byte into exactly
					// one char.
					if (encoding == null)
						reader = new InputStreamReader(
							stream, "ISO-8859-1");
					else
						reader = new InputStreamReader(
							stream, encoding);
					int numRead;
					while ((numRead = reader.read(charBuffer))
						!= -1)
						content.append(charBuffer, 0, numRead);
					}
				finally
					{
					// Closing the reader also closes the underlying stream.
					if (reader != null)
						reader.close();
					}
				// Content and timestamp are updated only after the whole file was read, so a
				// failed read keeps the previous text and time.
				this.content = content.toString();
				this.lastModified = lastModified;
				changed = true;
				}
			}
		return changed;
		}
	/**
	 * Get file encoding name.
	 */
	public String getEncoding()
		{
		return this.encoding;
		}
	/**
	 * Gets the name of this node.
	 */
	public String getName()
		{
		return this.name;
		}
	/**
	 * Clean up.
	 */
	protected void finalize() throws Throwable
		{
		dependencies.clear();
		super.finalize();
		}
	/**
	 * String representation.
	 */
	public String toString()
		{
		// Example: a feature node named header prints as "feature node header".
		return (isFile() ? "file" : "feature") + " node " + getName();
		}
	}
