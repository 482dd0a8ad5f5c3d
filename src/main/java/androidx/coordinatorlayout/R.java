package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int coordinatorLayoutStyle = 2130968688;
        public static int keylines = 2130968752;
        public static int layout_anchor = 2130968761;
        public static int layout_anchorGravity = 2130968762;
        public static int layout_behavior = 2130968763;
        public static int layout_dodgeInsetEdges = 2130968764;
        public static int layout_insetEdge = 2130968765;
        public static int layout_keyline = 2130968766;
        public static int statusBarBackground = 2130968842;

        private attr() {
        }
    }

    public static final class id {
        public static int bottom = 2131296330;
        public static int end = 2131296368;
        public static int left = 2131296393;
        public static int none = 2131296415;
        public static int right = 2131296429;
        public static int start = 2131296477;
        public static int top = 2131296504;

        private id() {
        }
    }

    public static final class style {
        public static int Widget_Support_CoordinatorLayout = 2131755359;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = {2130968752, 2130968842};
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766};
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {
        }
    }
}
