// Stand-in for EZVIZ's open SDK (a camera cloud, not available here): its enumerations.
package com.videogo.openapi;

public class EZConstants {

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0),
        VIDEO_LEVEL_BALANCED(1),
        VIDEO_LEVEL_HD(2),
        VIDEO_LEVEL_SUPERCLEAR(3);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public static EZVideoLevel getVideoLevel(int videoLevel) {
            for (EZVideoLevel level : values()) {
                if (level.videoLevel == videoLevel) {
                    return level;
                }
            }
            return VIDEO_LEVEL_FLUNET;
        }
    }

    public enum EZTalkbackCapability {
        EZTalkbackNoSupport(0);

        private final int capability;

        EZTalkbackCapability(int capability) {
            this.capability = capability;
        }

        public int getCapability() {
            return capability;
        }
    }
}
