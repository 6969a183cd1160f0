// Stand-in for IntelliJ IDEA's platform API (not the real product): written from the plugin's calls.
package com.intellij.openapi.util;

import com.intellij.openapi.diagnostic.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Icons from class-path resources: PNG (and other raster images) as images, SVG as a blank icon of the SVG's size. */
public final class IconLoader {
    private static final Logger LOG = Logger.getInstance(IconLoader.class);
    private static final Pattern SVG_TAG = Pattern.compile("<svg\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final int DEFAULT_SIZE = 16;

    private IconLoader() {
    }

    public static Icon getIcon(String path, Class<?> aClass) {
        URL url = path.startsWith("/") ? aClass.getResource(path)
                : aClass.getClassLoader() != null ? aClass.getClassLoader().getResource(path) : null;
        if (url == null) {
            LOG.warn("icon not found: " + path);
            return new BlankIcon(DEFAULT_SIZE, DEFAULT_SIZE);
        }
        if (path.toLowerCase().endsWith(".svg")) {
            return svgIcon(url);
        }
        // Loaded straight into an ImageIcon, without IntelliJ's icon caching or HiDPI scaling.
        return new ImageIcon(url);
    }

    /**
     * IntelliJ renders the SVG; here only the size is taken, from the root tag's width and height
     * or else the viewBox, and nothing is painted.
     */
    private static Icon svgIcon(URL url) {
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.warn("cannot read icon " + url + ": " + e.getMessage());
            return new BlankIcon(DEFAULT_SIZE, DEFAULT_SIZE);
        }
        Matcher tag = SVG_TAG.matcher(text);
        if (!tag.find()) {
            return new BlankIcon(DEFAULT_SIZE, DEFAULT_SIZE);
        }
        String root = tag.group();
        int width = length(attribute(root, "width"));
        int height = length(attribute(root, "height"));
        String viewBox = attribute(root, "viewBox");
        if ((width <= 0 || height <= 0) && viewBox != null) {
            String[] parts = viewBox.trim().split("[\\s,]+");
            if (parts.length == 4) {
                width = width > 0 ? width : length(parts[2]);
                height = height > 0 ? height : length(parts[3]);
            }
        }
        return new BlankIcon(width > 0 ? width : DEFAULT_SIZE, height > 0 ? height : DEFAULT_SIZE);
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*([\"'])(.*?)\\1").matcher(tag);
        return m.find() ? m.group(2) : null;
    }

    private static int length(String value) {
        if (value == null) {
            return -1;
        }
        Matcher m = Pattern.compile("^\\s*([0-9]*\\.?[0-9]+)\\s*(px)?\\s*$").matcher(value);
        return m.find() ? (int) Math.round(Double.parseDouble(m.group(1))) : -1;
    }

    /** An icon that paints nothing but has a size. */
    private static final class BlankIcon implements Icon {
        private final int width;
        private final int height;

        BlankIcon(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        @Override
        public int getIconWidth() {
            return width;
        }

        @Override
        public int getIconHeight() {
            return height;
        }
    }
}
