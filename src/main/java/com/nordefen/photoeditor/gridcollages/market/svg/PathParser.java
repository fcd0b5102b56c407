package com.nordefen.photoeditor.gridcollages.market.svg;

import android.graphics.Path;

import java.text.ParseException;

/**
 * Turns the "d" data of an SVG path element into a Path, through the support library's parser,
 * which takes absolute and relative commands alike.
 */
public class PathParser {

    public PathParser(boolean relative) {
    }

    public Path parsePath(String pathData) throws ParseException {
        try {
            Path path = android.support.v4.graphics.PathParser.createPathFromPathData(pathData);
            if (path != null) {
                return path;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        throw new ParseException("parser Path error", 0);
    }
}
