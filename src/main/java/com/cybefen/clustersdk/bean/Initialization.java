/*
 * Holds the float-ball configuration as parsed JSON. Field names match the JSON keys, and with
 * only getters the values come solely from deserialization. A key missing from the JSON leaves its
 * list, helper or icon null and its ints zero.
 */
package com.cybefen.clustersdk.bean;

import java.util.List;

/**
 * Float-ball configuration from sdk/v1/ball/helper/init: the helper menu entries (0 = gift
 * package slot, 1 = announcement slot), the H5 assistant and the ball icon.
 */
public class Initialization {

    private List<HelperMenuBean> helper_menu;
    private H5Helper h5_helper;
    private BallIconBean ball_icon;

    public List<HelperMenuBean> getHelper_menu() {
        return helper_menu;
    }

    public H5Helper getH5_helper() {
        return h5_helper;
    }

    public BallIconBean getBall_icon() {
        return ball_icon;
    }

    /**
     * One menu entry. Unlike H5Helper, its width and height are kept as strings, and url_type,
     * load_type and display_type are ints whose meaning this class does not define.
     */
    public static class HelperMenuBean {
        private String name;
        private String icon;
        private String url;
        private int url_type;
        private int load_type;
        private int display_type;
        private String width;
        private String height;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public int getUrl_type() {
            return url_type;
        }

        public int getLoad_type() {
            return load_type;
        }

        public int getDisplay_type() {
            return display_type;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }

    /**
     * is_h5_helper 1 replaces the native menu by the page at helper_url; width and height are
     * percentages of the display.
     */
    public static class H5Helper {
        private int is_h5_helper;
        private String helper_url;
        private int width;
        private int height;

        public int getIs_h5_helper() {
            return is_h5_helper;
        }

        public String getHelper_url() {
            return helper_url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Only the icon field is read from the ball_icon object.
     */
    public static class BallIconBean {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
