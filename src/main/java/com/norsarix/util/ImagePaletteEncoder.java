/*
 * Encodes an AWT image as text: a brace-delimited map with flags, height, width, a
 * rectangle-compressed pixel data string, a hex RGB palette and an optional transparent palette
 * index. encode waits for the image, grabs its pixels, then buildRectTable repeatedly claims the
 * largest single-colour rectangles among still-unclaimed pixels, tracked in mask with pending
 * counting unclaimed cells. Each rectangle is stored at its top-left cell. The data string emits
 * one palette index per unclaimed cell or rectangle corner, with corners prefixed by WxH:, and
 * ends every image row with " -". All fields hold per-call state, so one instance must not encode
 * two images at once.
 */
package com.norsarix.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Extends Component so it can serve as the MediaTracker target and the ImageObserver in encode.
 */
public class ImagePaletteEncoder extends Component {
    private int height = 0;
    private int width = 0;
    /**
     * area is width*height; pending starts at area and drops by each claimed rectangle's area,
     * reaching 0 when every pixel is covered.
     */
    private int area = 0;
    private int pending = 0;
    private int[] pixels = null;
    /**
     * mask[i] is true while pixel i (row-major, i = y*width + x) is not yet covered by a chosen
     * rectangle.
     */
    private boolean[] mask = null;

    /**
     * Appends one char, first inserting a backslash-newline continuation when the char would go
     * past column 72; returns the new column, e.g. pos 72 breaks the line, writes the char at
     * column 0 and returns 1.
     */
    private int appendChar(StringBuffer buf, int pos, char c) {
        if (pos + 1 > 72) {
            buf.append("\\\n");
            pos = 0;
        }
        buf.append(c);
        return ++pos;
    }

    /**
     * Appends s, splitting it once at column 72 with a backslash-newline, and returns the column
     * after the text. After a split pos becomes -free so that pos + len equals the remainder's
     * length: pos 70 with "1234" gives free 2, writes "12", breaks, writes "34" and returns -2 + 4
     * = 2.
     */
    private int appendString(StringBuffer buf, int pos, String s) {
        int len = s.length();
        int free = 72 - pos;
        if (free < len) {
            buf.append(s.substring(0, free)).append("\\\n");
            s = s.substring(free);
            pos = -free;
        }
        buf.append(s);
        return pos + len;
    }

    private void initMask() {
        this.mask = new boolean[this.area];
        Arrays.fill(this.mask, true);
    }

    /**
     * Blocks until MediaTracker reports image id 0 loaded or failed; an interrupt just ends the
     * wait, and encoding continues with whatever is loaded.
     */
    private void waitForImage(Image image) {
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            // proceed with whatever has been loaded
        }
    }

    private boolean isDone() {
        return this.pending == 0;
    }

    private boolean isFilled(int x, int y) {
        return this.mask[this.width * y + x];
    }

    /**
     * Rect arrays are {area, x, y, x2, y2} with inclusive corners. The four corners are checked
     * first as a cheap rejection, then every cell, so a candidate computed earlier in a pass is
     * accepted only if no rectangle claimed since overlaps it.
     */
    private boolean isRectFilled(int[] rect) {
        int x = rect[1];
        int y = rect[2];
        int x2 = rect[3];
        int y2 = rect[4];

        if (!isFilled(x, y) || !isFilled(x2, y) ||
                !isFilled(x, y2) || !isFilled(x2, y2)) {
            return false;
        }

        int pos = y * this.width;
        for (int cy = y; cy <= y2; ++cy) {
            for (int cx = x; cx <= x2; ++cx) {
                if (!this.mask[pos + cx]) {
                    return false;
                }
            }
            pos += this.width;
        }
        return true;
    }

    /**
     * Marks every cell of the inclusive rectangle as claimed and subtracts its area from pending;
     * the rectangle must lie wholly in unclaimed cells for pending to stay equal to the count of
     * true mask entries.
     */
    private void clearRect(int[] rect) {
        int x = rect[1];
        int y = rect[2];
        int x2 = rect[3];
        int y2 = rect[4];

        int pos = y * this.width;
        for (int cy = y; cy <= y2; ++cy) {
            for (int cx = x; cx <= x2; ++cx) {
                this.mask[pos + cx] = false;
            }
            pos += this.width;
        }
        this.pending -= rect[0];
    }

    /**
     * Finds the largest-area rectangle anchored at (x, y) whose cells are unclaimed and share that
     * pixel's colour. Rows are scanned downward, each row's run is capped at the previous row's
     * run, and for each depth the area run × rows is compared with the best so far. Runs of 4, 3,
     * 3 give areas 4, 6, 9, so the result is 3 wide and 3 tall. Scanning stops at the first row
     * whose run is empty.
     */
    private int[] growRect(int x, int y) {
        int pos = this.width * y + x;
        int ulx = x;
        int uly = y;
        int px = ulx;
        int py = uly;
        // w is the largest allowed x offset from ulx, not a width; it starts at the image's right
        // edge.
        int w = this.width - x - 1;
        int h = this.height - y;
        int clr = this.pixels[pos];
        int lw = 0;
        int lh = 0;
        int size = 0;
        int lsize = size;
        while (py < uly + h) {
            lsize = 0;
            while (px <= ulx + w &&
                    mask[pos + lsize] && pixels[pos + lsize] == clr) {
                ++lsize;
                ++px;
            }
            if (px - ulx == 0) {
                break;
            }
            // lsize is reused here: it becomes the candidate area, run width × rows so far.
            if ((lsize = lsize * (py - uly + 1)) > size) {
                size = lsize;
                lw = px - ulx;
                lh = py - uly + 1;
            }
            // the next row may not be wider than this one
            w = px - ulx - 1;
            px = ulx;
            ++py;
            pos += this.width;
        }
        return new int[]{size, ulx, uly, ulx + lw - 1, uly + lh - 1};
    }

    /**
     * Computes one candidate from every unclaimed cell, so candidates overlap heavily;
     * buildRectTable decides which ones to keep.
     */
    private ArrayList collectRects() {
        int y = 0, pos = 0;
        ArrayList a = new ArrayList();
        while (y < this.height) {
            for (int x = 0; x < this.width; ++x) {
                if (this.mask[pos + x]) {
                    a.add(growRect(x, y));
                }
            }
            ++y;
            pos += this.width;
        }
        return a;
    }

    /**
     * Greedy cover. Each pass sorts candidates by area and claims them from largest down while
     * each one still fits the current mask. The largest is claimed without a check (size is still
     * 0), since it was just computed from the mask. The first candidate that no longer fits ends
     * the pass, and the next pass recomputes all candidates. Passes stop when all pixels are
     * claimed or a pass reaches an area-1 candidate; those single cells stay unclaimed in mask.
     */
    private int[][] buildRectTable() {
        // Indexed by a rectangle's top-left cell; entries never set stay all zero, and encode
        // reads rects[p][0] == 0 as "no rectangle starts here".
        int[][] table = new int[this.area][5];

        while (true) {
            ArrayList a = collectRects();

            Object[] arr = a.toArray();
            // The sort is ascending by area, hence the loop below runs from the end.
            Arrays.sort(arr, new IntArrayFirstComparator(null));
            int size = 0;

            for (int idx = arr.length - 1; idx >= 0; --idx) {
                int[] rect = (int[]) arr[idx];
                if (size != 0 && !isRectFilled(rect)) {
                    break;
                }
                size = rect[0];
                if (size == 1) {
                    break;
                }
                clearRect(rect);
                table[rect[2] * this.width + rect[1]] = rect;
            }
            if (size == 1 || isDone()) {
                break;
            }
        }
        return table;
    }

    public String encode(Image image, String transparent) {
        String[] keys = new String[]{
                "height", "width", "data", "palette", "flags"};

        waitForImage(image);

        this.width = image.getWidth(this);
        this.height = image.getHeight(this);
        // getWidth/getHeight return -1 while the size is unknown, for example after a failed load;
        // the product is stored first but unused once null is returned.
        this.pending = this.area = this.width * this.height;

        if (this.width == -1 || this.height == -1) {
            return null;
        }

        initMask();

        this.pixels = new int[this.area];
        PixelGrabber pg = new PixelGrabber(
                image, 0, 0, this.width, this.height, this.pixels, 0,
                this.width);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            return null;
        }
        this.pixels = (int[]) pg.getPixels();
        int[][] rects = buildRectTable();

        int index = 0;
        int[] colorMap = new int[this.area];
        HashMap pal = new HashMap();
        StringBuffer sb = new StringBuffer(this.area);
        // Header text is {'flags':1,'height':H,'width':W,'data':\n' followed by an opening quote,
        // with key names picked by index from keys.
        sb.append("{")
                .append('\'').append(keys[4]).append("':1,")
                .append('\'').append(keys[0]).append("':").append(this.height).
                append(",").append('\'').append(keys[1]).append("':").
                append(this.width)
                .append(",").append('\'')
                .append(keys[2]).append("':\n'");

        int lp = 0;
        int lx = this.width - 1;
        for (int p = 0; p < this.area; ++p) {
            boolean eol = ((p % this.width) == lx);
            // A token is written for each cell that is still unclaimed (a lone pixel) or is a
            // rectangle's top-left corner; other cells inside claimed rectangles produce nothing.
            if (this.mask[p] || rects[p][0] != 0) {
                if (p > 0) {
                    lp = appendChar(sb, lp, ' ');
                }
                int c = this.pixels[p];
                // Without a transparency request alpha is dropped, so colours differing only in
                // alpha share a palette entry; with one, any nonzero alpha becomes 0xFF, so only
                // fully transparent pixels keep alpha 0 and a distinct key.
                if (transparent == null) {
                    c = c & 0x00ffffff;
                } else if ((0xff000000 & c) != 0) {
                    c = 0xff000000 | c;
                }
                Integer i;
                Integer ci = new Integer(c);
                Object io = pal.get(ci);
                // The first sighting of a colour assigns the next palette index and records the
                // colour in colorMap, which is sized by area because there can be at most one
                // colour per pixel.
                if (io == null) {
                    i = new Integer(index);
                    pal.put(ci, i);
                    colorMap[index] = c;
                    ++index;
                } else {
                    i = (Integer) io;
                }
                // Rectangle corners get a WxH: prefix, e.g. a 3-wide, 2-tall block of palette
                // colour 5 emits 3x2:5.
                if (!this.mask[p]) {
                    int[] rect = rects[p];
                    lp = appendString(sb, lp, String.valueOf(rect[3] - rect[1] + 1));
                    lp = appendChar(sb, lp, 'x');
                    lp = appendString(sb, lp, String.valueOf(rect[4] - rect[2] +
                            1));
                    lp = appendChar(sb, lp, ':');
                }
                lp = appendString(sb, lp, i.toString());
            }
            // Every image row ends with " -", even one that produced no tokens, so a decoder can
            // tell rows apart.
            if (eol) {
                lp = appendString(sb, lp, " -");
            }
        }
        sb.append("',\n").append('\'').append(keys[3]).append("':[\n");

        int transIdx = -1;
        for (int i = 0; i < index; ++i) {
            int c = colorMap[i];
            // Pads the low 24 bits to six hex digits, e.g. 0xab gives "000000ab" and then
            // "0000ab".
            String rgbStr =
                    ("000000" + Integer.toHexString(c & 0x00ffffff));
            rgbStr = rgbStr.substring(rgbStr.length() - 6);
            sb.append('\'').append(rgbStr).append('\'');
            if (i < index - 1) {
                sb.append(',');
                // A newline follows every eighth palette entry.
                if (i % 8 == 7) {
                    sb.append("\n");
                }
            }
            // The first matching palette entry becomes transIdx: an empty transparent string
            // matches a colour with alpha 0, and any other string is compared with the six-digit
            // hex ignoring case.
            if ((transparent != null) && (transIdx == -1)) {
                if (((transparent.length() == 0) &&
                        ((c & 0xff000000) == 0x00000000)) ||
                        rgbStr.equalsIgnoreCase(transparent)) {
                    transIdx = i;
                }
            }
        }

        sb.append("]");
        if (transIdx != -1) {
            sb.append(",\n").append('\'').append("transparent").append("':").
                    append(transIdx);
        }
        sb.append("\n}");

        return sb.toString();
    }

    /**
     * Decodes the bytes through the default AWT Toolkit before encoding, so an AWT toolkit must be
     * available.
     */
    public String encode(byte[] image, String transparent) {
        return encode(Toolkit.getDefaultToolkit().createImage(image),
                transparent);
    }

}
