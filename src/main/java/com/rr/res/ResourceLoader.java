/*
 * Loads text, images and parsed XML from the class path through one anchor class given at
 * construction. Each method opens the stream in try-with-resources, which skips closing a null
 * stream, so a missing resource reaches the null check and returns null. Read errors print a stack
 * trace and also return null.
 */
package com.rr.res;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads class-path resources as Class.getResourceAsStream resolves them: relative to the given
 * class's package, or absolute with a leading slash. A missing or unreadable resource gives null.
 */
public final class ResourceLoader {

	private final Class<?> m_class;

	public ResourceLoader(Class<?> c) {
		m_class = c;
	}

	public String readText(String path) {
		try (InputStream in = m_class.getResourceAsStream(path)) {
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// The whole content is buffered first and then decoded as UTF-8 in one piece.
			return out.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public BufferedImage readImage(String path) {
		try (InputStream in = m_class.getResourceAsStream(path)) {
			return in == null ? null : ImageIO.read(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public XMLDocument readXML(String path) {
		try (InputStream in = m_class.getResourceAsStream(path)) {
			return in == null ? null : new XMLDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
