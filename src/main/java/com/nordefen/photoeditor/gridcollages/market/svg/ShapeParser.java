/*
 * Turns an SVG document held in a string into a list of android Path objects, one for each circle,
 * rect, ellipse, polygon or path element, in document order. parseXMLWithPull walks the
 * pull-parser events. At each start tag with one of those five names it passes the parser, still
 * positioned on that tag, to a per-element method that reads only the tag's attributes. Other tags
 * are skipped, but their children are still visited, so shapes inside groups are found. A
 * ParseException from a polygon or path, or a number that Float.valueOf rejects, aborts the whole
 * parse and no partial list is returned.
 */
package com.nordefen.photoeditor.gridcollages.market.svg;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 把svg中的 circle、rect、ellipse、polygon、path 元素解析为 Path
 */

public class ShapeParser {

    /**
     * Builds a clockwise circle from cx, cy and r. Any missing attribute stays 0, so a circle
     * without r yields a zero-radius path. A value with units, such as "10px", makes Float.valueOf
     * throw NumberFormatException.
     */
    private static Path parseCircle(XmlPullParser parser) {
        Path path = new Path();
        int count = parser.getAttributeCount();
        float cx = 0, cy = 0, r = 0;
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            if ("cx".equals(name)) {
                cx = Float.valueOf(parser.getAttributeValue(i));
            } else if ("cy".equals(name)) {
                cy = Float.valueOf(parser.getAttributeValue(i));
            } else if ("r".equals(name)) {
                r = Float.valueOf(parser.getAttributeValue(i));
            }
        }

        path.addCircle(cx, cy, r, Path.Direction.CW);
        return path;
    }

    /**
     * 解析多边形路径点的坐标
     */
    private static List<PointF> parsePoints(String pointStr) {
        // Splits the string into numbers and pairs them as x,y. A number is a run of digits and
        // dots, with a minus sign allowed only at its start. Any other character ends the number,
        // so commas and spaces both act as separators. "10-5" reads as 10 and -5, because the
        // minus ends 10 and also starts the next number.
        pointStr = pointStr.trim();
        int length = pointStr.length();
        List<PointF> points = new ArrayList<>();
        // -9999 marks that no x is waiting for its y, and lastX returns to it after each completed
        // pair.
        float lastX = -9999F, lastY = -9999F;
        StringBuilder numberStr = new StringBuilder();
        char currentChar;
        for (int i = 0; i < length; i++) {
            currentChar = pointStr.charAt(i);
            if (Character.isDigit(currentChar) || ('.' == currentChar) || ('-' == currentChar && numberStr.length() == 0)) {
                numberStr.append(currentChar);
            } else if (numberStr.length() > 0) {
                if (lastX == -9999F) {
                    lastX = Float.valueOf(numberStr.toString());
                } else {
                    lastY = Float.valueOf(numberStr.toString());
                    PointF point = new PointF();
                    point.x = lastX;
                    point.y = lastY;
                    points.add(point);
                    lastX = -9999F;  //生成点坐标之后重置为-9999
                }
                // A minus sign that ended the previous number is carried over as the sign of the
                // next one.
                numberStr = new StringBuilder(currentChar == '-' ? "-" : "");
            }
        }

        // The last number has no separator after it, so it is flushed here as a y. For "0,0 10,0
        // 5,8" the loop emits (0,0) and (10,0) and leaves lastX at 5 with "8" in the buffer, which
        // becomes (5,8). With an odd count such as "1,2,3", lastX is unset here and the 3 is
        // dropped. A string ending in a separator leaves the buffer empty, and Float.valueOf
        // throws.
        lastY = Float.valueOf(numberStr.toString());
        if (lastX != -9999F && lastY != -9999F) {
            PointF point = new PointF();
            point.x = lastX;
            point.y = lastY;
            points.add(point);
        }

        return points;
    }

    /**
     * Builds a rectangle from x, y, width and height, each defaulting to 0. rx and ry start at -1
     * to mean unset, so the corner rounding can be derived afterwards.
     */
    private static Path parseRect(XmlPullParser parser) {
        Path path = new Path();
        int count = parser.getAttributeCount();
        float width = 0, height = 0, x = 0, y = 0, rx = -1, ry = -1;
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            if ("width".equals(name)) {
                width = Float.valueOf(parser.getAttributeValue(i));
            } else if ("height".equals(name)) {
                height = Float.valueOf(parser.getAttributeValue(i));
            } else if ("x".equals(name)) {
                x = Float.valueOf(parser.getAttributeValue(i));
            } else if ("y".equals(name)) {
                y = Float.valueOf(parser.getAttributeValue(i));
            } else if ("rx".equals(name)) {
                rx = Float.valueOf(parser.getAttributeValue(i));
            } else if ("ry".equals(name)) {
                ry = Float.valueOf(parser.getAttributeValue(i));
            }
        }

        // An unset radius takes the other radius, and both fall back to 0. Only ry=4 gives
        // rx=ry=4, and only rx=3 gives ry=3. Neither one gives a square-cornered rect through
        // addRect.
        if (rx < 0) rx = Math.max(ry, 0);
        if (ry < 0) ry = rx;

        RectF r = new RectF(x, y, x + width, y + height);
        if (rx == 0 && ry == 0) {
            path.addRect(r, Path.Direction.CW);
        } else {
            path.addRoundRect(r, rx, ry, Path.Direction.CW);
        }

        return path;
    }

    /**
     * Converts the centre and radii to the oval's bounding box; for example, cx=50, cy=40, rx=20,
     * ry=10 gives RectF(30, 30, 70, 50). Missing attributes default to 0.
     */
    private static Path parseEllipse(XmlPullParser parser) {
        Path path = new Path();
        int count = parser.getAttributeCount();
        float x = 0, y = 0, rx = 0, ry = 0;
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            if ("cx".equals(name)) {
                x = Float.valueOf(parser.getAttributeValue(i));
            } else if ("cy".equals(name)) {
                y = Float.valueOf(parser.getAttributeValue(i));
            } else if ("rx".equals(name)) {
                rx = Float.valueOf(parser.getAttributeValue(i));
            } else if ("ry".equals(name)) {
                ry = Float.valueOf(parser.getAttributeValue(i));
            }
        }

        path.addOval(new RectF(x - rx, y - ry, x + rx, y + ry), Path.Direction.CW);
        return path;
    }

    /**
     * 把polygon的points解析为Path，点数不超过2个时抛出异常
     */
    private static Path parsePolygon(XmlPullParser parser) throws ParseException {
        // Keeps the last points attribute found. An absent or empty attribute, or fewer than three
        // parsed points, ends in the ParseException below.
        int count = parser.getAttributeCount();
        String pointStr = null;
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            if ("points".equals(name)) {
                pointStr = parser.getAttributeValue(i);
            }
        }

        if (!TextUtils.isEmpty(pointStr)) {
            List<PointF> points = parsePoints(pointStr);
            if (points.size() > 2) {
                Path path = new Path();
                // close() is not called, so a stroked outline has no edge back to the first point,
                // while filling still treats the contour as closed.
                path.moveTo(points.get(0).x, points.get(0).y);
                for (int i = 1; i < points.size(); i++) {
                    path.lineTo(points.get(i).x, points.get(i).y);
                }
                return path;
            }
        }

        throw new ParseException("parser polygon error", 0);
    }

    /**
     * Returns the Path that PathParser builds from the first d attribute. An element without d
     * throws ParseException at offset 0.
     */
    private static Path parsePath(XmlPullParser parser) throws ParseException {
        PathParser pathParser = new PathParser(true);
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            if ("d".equals(name)) {
                return pathParser.parsePath(parser.getAttributeValue(i));
            }
        }

        throw new ParseException("parser Path error", 0);
    }

    /**
     * Each call builds its own pull parser over the string, so calls share no state. next() at the
     * bottom of every iteration advances the events until END_DOCUMENT.
     */
    public static List<Path> parseXMLWithPull(String xml) throws IOException, ParseException, XmlPullParserException {
        List<Path> paths = new ArrayList<>();

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(xml));
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag = xmlPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // Only start tags produce paths. The parser is still on the tag here, which lets
                // the helpers read its attributes.
                case XmlPullParser.START_TAG:
                    switch (tag) {
                        case "polygon":
                            paths.add(parsePolygon(xmlPullParser));
                            break;
                        case "ellipse":
                            paths.add(parseEllipse(xmlPullParser));
                            break;
                        case "path":
                            paths.add(parsePath(xmlPullParser));
                            break;
                        case "rect":
                            paths.add(parseRect(xmlPullParser));
                            break;
                        case "circle":
                            paths.add(parseCircle(xmlPullParser));
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }

        return paths;
    }


}
