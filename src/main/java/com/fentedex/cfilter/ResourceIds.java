/*
 * Holds fixed integer identifiers grouped into nested classes for strings, layouts, drawables and
 * filters, with no behavior of its own. Each value is a static final int compile-time constant, so
 * code in other classes keeps the value it was built with. A change here only reaches those
 * classes once they are rebuilt too.
 */
package com.fentedex.cfilter;

public final class ResourceIds{
    /**
     * These two ids differ by one. The names are kept as spelled, so code that refers to them must
     * use the same spelling.
     */
    public static final class StringIds {
        public static final int camera_foucs = 2131756042;
        public static final int camera_foucs_op = 2131756043;
    }

    public static final class LayoutIds{
        public static final int touch_focus_view = 2130903391;
    }

    /**
     * The two drawable values are not adjacent, so each must be referenced by its own name.
     */
    public static final class DrawableIds{
        public static final int camera_focus_circle = 2130837656;
        public static final int img_dark_corner_test = 2130837933;
    }

    /**
     * Ids for filter sources, including shared vertex and fragment entries alongside the named
     * filters. Values rise in name order but skip numbers, for example from 2131230727 to
     * 2131230730, so a neighbouring id cannot be found by adding one.
     */
    public static final class FilterIds{
        public static final int amaro = 2131230720;
        public static final int antique = 2131230721;
        public static final int beautify_fragment = 2131230722;
        public static final int beautify_fragment_low = 2131230723;
        public static final int bilateralfilter = 2131230724;
        public static final int bilateralfilter_low = 2131230725;
        public static final int black_corner = 2131230726;
        public static final int blackcat = 2131230727;
        public static final int brannan = 2131230730;
        public static final int brooklyn = 2131230731;
        public static final int calm = 2131230732;
        public static final int cool = 2131230733;
        public static final int crayon = 2131230734;
        public static final int default_fragment = 2131230735;
        public static final int default_fragment_low = 2131230736;
        public static final int default_vertex = 2131230737;
        public static final int earlybird = 2131230740;
        public static final int emerald = 2131230741;
        public static final int evergreen = 2131230742;
        public static final int freud = 2131230743;
        public static final int healthy = 2131230744;
        public static final int hefe = 2131230745;
        public static final int hudson = 2131230746;
        public static final int inkwell = 2131230747;
        public static final int kevin_new = 2131230748;
        public static final int latte = 2131230749;
        public static final int lomo = 2131230750;
        public static final int n1977 = 2131230751;
        public static final int nashville = 2131230752;
        public static final int nostalgia = 2131230753;
        public static final int pixar = 2131230754;
        public static final int rise = 2131230755;
        public static final int romance = 2131230756;
        public static final int sakura = 2131230757;
        public static final int sierra = 2131230758;
        public static final int sketch = 2131230759;
        public static final int skinwhiten = 2131230760;
        public static final int suger_tablets = 2131230761;
        public static final int sunrise = 2131230762;
        public static final int sunset = 2131230763;
        public static final int sutro = 2131230764;
        public static final int sweets = 2131230765;
        public static final int tender = 2131230766;
        public static final int toaster2_filter_shader = 2131230767;
        public static final int valencia = 2131230768;
        public static final int walden = 2131230769;
        public static final int warm = 2131230770;
        public static final int whitecat = 2131230773;
        public static final int xproii_filter_shader = 2131230774;
    }
}
