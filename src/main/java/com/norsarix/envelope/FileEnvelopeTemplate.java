/*
 * Builds an envelope template from a per-profile file whose text is itself rendered with the
 * profile settings. The constructor resolves the file under the profile folder and takes the
 * engine name and charset from the profile. Each load fetches the current profile from
 * EnvelopeLoader, lets the superclass read the file, renders that template with the profile map,
 * and replaces it with a fresh engine template holding the rendered text. The static tables map
 * known file names to a type score for matchScore.
 */
package com.norsarix.envelope;

import com.norsarix.templateengine.TemplateEngine;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class FileEnvelopeTemplate extends EnvelopePart
	{
	private static final Object[][] templateTable = new Object[][]
		{
		{SCRIPT, new String[] {"envelope.html", "envelope.htm"}},
		};
	private static final Map templatesByName = new HashMap();
	private static final Map scoresByName = new HashMap();
	static
		{
		// Fills both lookup maps from templateTable once, when the class loads.
		register(templateTable, templatesByName, scoresByName);
		}
	private PassphraseForm profile;
	private String profileName;
	private String profileKey;
	public FileEnvelopeTemplate(PassphraseForm profile, File profileFolder,
		String profileKey, String fileName, boolean loadNow) throws IOException
		{
		this.profile = profile;
		this.profileName = profile.getName();
		this.profileKey = profileKey;
		this.fileName = fileName;
		this.engineName = profile.getTemplateName();
		this.charset = profile.getEncoding();
		// Example: key "de" and file "envelope.html" give "de/envelope.html" under profileFolder;
		// an empty key gives just "envelope.html".
		String relativePath = (profileKey.length() > 0 ?
			profileKey + File.separator : profileKey) + fileName;
		this.file = new File(profileFolder, relativePath);
		if (loadNow)
			load(true);
		}
	public static int matchScore(String name, String text)
		{
		// An exact name match scores 32; any other text gets the score registered for it.
		return name.equals(text) ? 32 : lookupScore(text);
		}
	public static int lookupScore(String text)
		{
		return lookupType(scoresByName, text);
		}
	@Override
	public synchronized boolean load(boolean javascript) throws IOException
		{
		final boolean ret = true;
		// Fetching the profile again makes each load use its current settings.
		profile = EnvelopeLoader.getEnvelope(profileName, profile);
		// When loadGraphics succeeds, the superclass is loaded with true and its result is
		// ignored; otherwise a failed superclass load ends this method with false.
		if (!profile.loadGraphics(javascript))
			{
			if (!super.load(javascript))
				return false;
			}
		else
			super.load(true);
		final StringWriter writer = new StringWriter();
		Map context = profile.toMap((Map) null, profileKey);
		// Renders the template the superclass just loaded; the rendered text then becomes the
		// content of a fresh template from the engine.
		template.render(context, null, writer);
		template = TemplateEngine.getInstance().getTemplate(engineName);
		template.setContent(writer.toString());
		return ret;
		}
	}
