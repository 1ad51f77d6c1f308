package ball.sort.color.puz.game.puzzle;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int app_icon = 2131689473;
        public static int app_icon_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886115;
        public static int game_view_content_description = 2131886298;

        private string() {
        }
    }

    public static final class xml {
        public static int _lib_network_security_config = 2132082688;

        private xml() {
        }
    }
}
