/*
 * Gson target for a PIP frame's config.json, read by PipConfigLoader.loadConfig. Field names must
 * match the JSON keys, because no annotations rename them. width and height give the config canvas
 * that the loader scales the photo to cover and that sets the output aspect ratio. layoutsvg names
 * the SVG file whose first shape clips the photo, and mask.pngcover is an optional overlay drawn
 * on top. background chooses the backdrop: image first, then color, else the photo itself.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter.bean;

import java.util.List;

public class PIPConfigBean {
    /**
     * Keys missing from the JSON leave their fields at Java defaults, so objects such as mask,
     * grid or watermark can be null.
     */
    private String identity;
    /**
     * width and height are floats, so the loader's ratios, such as 600f / 1000, use float
     * division.
     */
    private float width;
    private float height;
    private MaskBean mask;
    private BackgroundBean background;
    private List<GridBean> grid;
    private String cover;
    private WaterMark watermark;
    private String type;
    /**
     * File name relative to the extracted config folder; loadLayout appends it directly to that
     * folder's path.
     */
    private String layoutsvg;

    public BackgroundBean getBackground() {
        return background;
    }

    public String getCover() {
        return cover;
    }

    public List<GridBean> getGrid() {
        return grid;
    }

    public float getHeight() {
        return height;
    }

    public String getIdentity() {
        return identity;
    }

    public String getLayoutsvg() {
        return layoutsvg;
    }

    public MaskBean getMask() {
        return mask;
    }

    public String getType() {
        return type;
    }

    public WaterMark getWatermark() {
        return watermark;
    }

    public float getWidth() {
        return width;
    }

    public void setBackground(BackgroundBean background) {
        this.background = background;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setGrid(List<GridBean> grid) {
        this.grid = grid;
    }

    /**
     * Takes an int and widens it into the float field, so this setter cannot store a fractional
     * size, while JSON parsing can.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setLayoutsvg(String layoutsvg) {
        this.layoutsvg = layoutsvg;
    }

    public void setMask(MaskBean mask) {
        this.mask = mask;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWatermark(WaterMark watermark) {
        this.watermark = watermark;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Holds one gridId string for each entry of the JSON grid array.
     */
    public static class GridBean {
        private String gridId;

        public String getGridId() {
            return gridId;
        }

        public void setGridId(String gridId) {
            this.gridId = gridId;
        }
    }

    /**
     * Only pngcover is read by the loader: when it is non-empty, it is decoded from the config
     * folder and drawn over the whole composite.
     */
    public static class MaskBean {
        private String frame;
        private String pngcover;

        public String getFrame() {
            return frame;
        }

        public String getPngcover() {
            return pngcover;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public void setPngcover(String pngcover) {
            this.pngcover = pngcover;
        }
    }

    /**
     * createBackZone checks image before color, so a config with both uses the image. color must
     * be a string that Color.parseColor accepts, such as #RRGGBB, or parsing throws.
     */
    public static class BackgroundBean {
        private String frame;
        private String image;
        private String imagemode;
        private int blurRadius;
        private String blurColor;
        private String blurGridId;
        private String color;

        public String getBlurColor() {
            return blurColor;
        }

        public String getBlurGridId() {
            return blurGridId;
        }

        public int getBlurRadius() {
            return blurRadius;
        }

        public String getColor() {
            return color;
        }

        public String getFrame() {
            return frame;
        }

        public String getImage() {
            return image;
        }

        public String getImagemode() {
            return imagemode;
        }

        public void setBlurColor(String blurColor) {
            this.blurColor = blurColor;
        }

        public void setBlurGridId(String blurGridId) {
            this.blurGridId = blurGridId;
        }

        public void setBlurRadius(int blurRadius) {
            this.blurRadius = blurRadius;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setImagemode(String imagemode) {
            this.imagemode = imagemode;
        }
    }

    /**
     * All three values stay raw strings exactly as Gson reads them.
     */
    public static class WaterMark {
        private String image;
        private String center;
        private String constrainSize;

        public String getCenter() {
            return center;
        }

        public String getConstrainSize() {
            return constrainSize;
        }

        public String getImage() {
            return image;
        }

        public void setCenter(String center) {
            this.center = center;
        }

        public void setConstrainSize(String constrainSize) {
            this.constrainSize = constrainSize;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
