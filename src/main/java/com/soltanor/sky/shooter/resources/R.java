package com.soltanor.sky.shooter.resources;

public final class R {
    public final static class mipmap {
        public static final int ic_launcher = 0x7f0a0000;
        public static final int ic_launcher_foreground = 0x7f0a0001;
        public static final int ic_launcher_round = 0x7f0a0002;

        private mipmap() {
        }
    }

    public final static class drawable {
        public static final int ic_launcher_background = 0x7f06007c;
        public static final int ic_launcher_foreground = 0x7f06007d;

        private drawable() {
        }
    }

    private R() {
    }
}
