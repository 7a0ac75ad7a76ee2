/*
 * Stand-in for the ad service's settings, which is not rebuilt here: only the slot kind that the
 * app names.
 */
package com.mivorio.dev426248.app996844;

public final class AdConfig
{
        public enum AdSettings
        {
                CONTENT
        }

        private AdConfig()
        {
        }
}
