package org.dalteza.googlenavdrawermenu;

public final class R {
    public static final class attr {
        public static final int drawer_gravity = 2130772092;
        public static final int list_background = 2130772098;
        public static final int list_footerClickable = 2130772096;
        public static final int list_footerView = 2130772094;
        public static final int list_headerClickable = 2130772095;
        public static final int list_headerView = 2130772093;
        public static final int list_mainSectionsBackground = 2130772090;
        public static final int list_mainSectionsDrawables = 2130772088;
        public static final int list_mainSectionsEntries = 2130772086;
        public static final int list_main_divider = 2130772100;
        public static final int list_main_divider_height = 2130772101;
        public static final int list_paddingBottom = 2130772083;
        public static final int list_paddingLeft = 2130772084;
        public static final int list_paddingRight = 2130772085;
        public static final int list_paddingTop = 2130772082;
        public static final int list_secondarySectionsBackground = 2130772091;
        public static final int list_secondarySectionsCheckable = 2130772097;
        public static final int list_secondarySectionsDrawables = 2130772089;
        public static final int list_secondarySectionsEntries = 2130772087;
        public static final int list_secondary_divider = 2130772102;
        public static final int list_secondary_divider_height = 2130772103;
        public static final int list_width = 2130772099;
    }
    public static final class styleable {
        public static final int[] GoogleNavigationDrawer;
        public static final int GoogleNavigationDrawer_drawer_gravity = 10;
        public static final int GoogleNavigationDrawer_list_background = 16;
        public static final int GoogleNavigationDrawer_list_footerClickable = 14;
        public static final int GoogleNavigationDrawer_list_footerView = 12;
        public static final int GoogleNavigationDrawer_list_headerClickable = 13;
        public static final int GoogleNavigationDrawer_list_headerView = 11;
        public static final int GoogleNavigationDrawer_list_mainSectionsBackground = 8;
        public static final int GoogleNavigationDrawer_list_mainSectionsDrawables = 6;
        public static final int GoogleNavigationDrawer_list_mainSectionsEntries = 4;
        public static final int GoogleNavigationDrawer_list_main_divider = 18;
        public static final int GoogleNavigationDrawer_list_main_divider_height = 19;
        public static final int GoogleNavigationDrawer_list_paddingBottom = 1;
        public static final int GoogleNavigationDrawer_list_paddingLeft = 2;
        public static final int GoogleNavigationDrawer_list_paddingRight = 3;
        public static final int GoogleNavigationDrawer_list_paddingTop = 0;
        public static final int GoogleNavigationDrawer_list_secondarySectionsBackground = 9;
        public static final int GoogleNavigationDrawer_list_secondarySectionsCheckable = 15;
        public static final int GoogleNavigationDrawer_list_secondarySectionsDrawables = 7;
        public static final int GoogleNavigationDrawer_list_secondarySectionsEntries = 5;
        public static final int GoogleNavigationDrawer_list_secondary_divider = 20;
        public static final int GoogleNavigationDrawer_list_secondary_divider_height = 21;
        public static final int GoogleNavigationDrawer_list_width = 17;

        public styleable() {
        }

        static {
            int[] attrs = new int[]{2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103};
            GoogleNavigationDrawer = attrs;
        }
    }
    public static final class color {
        public static final int main_section_selected = 2131361823;
        public static final int secondary_divider_color = 2131361827;
        public static final int secondary_section_selected = 2131361828;

        public color() {
        }
    }

    public static final class layout {
        public static final int main_navigation_item = 2130903092;
        public static final int navigation_list = 2130903093;
        public static final int secondary_navigation_item = 2130903097;

        public layout() {
        }
    }

    public static final class dimen {
        public static final int main_section_icon_size = 2131492892;
        public static final int main_section_item_height = 2131492893;
        public static final int secondary_section_icon_size = 2131492897;
        public static final int secondary_section_item_height = 2131492898;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int main_section_background = 2130838548;
        public static final int secondary_section_background = 2130838605;

        public drawable() {
        }
    }

    public static final class id {
        public static final int end = 2131427390;
        public static final int google_nav_drawer_divider_bottom = 2131427558;
        public static final int google_nav_drawer_divider_top = 2131427567;
        public static final int left = 2131427388;
        public static final int right = 2131427387;
        public static final int start = 2131427389;

        public id() {
        }
    }

    public static final class style {
        public static final int GoogleNavDrawer_MainSectionText = 2131689480;
        public static final int GoogleNavDrawer_SecondarySectionText = 2131689481;

        public style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623962;
    }

}
