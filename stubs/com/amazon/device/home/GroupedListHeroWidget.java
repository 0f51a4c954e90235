/*
 * Stand-in for the Fire home screen SDK's GroupedListHeroWidget, which is not rebuilt here: a
 * widget of groups and list entries; each entry keeps what it is given in public fields.
 */
package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

public class GroupedListHeroWidget extends HeroWidget {

    public enum VisualStyle { SIMPLE, PEEKABLE, DEFAULT }

    public static class Group {
    }

    public static class ListEntry {
        public HeroWidgetActivityStarterIntent contentIntent;
        public VisualStyle visualStyle;
        public Uri primaryIcon, secondaryIcon, tertiaryIcon, quaternaryIcon;

        public ListEntry(Context context) {
        }

        public void setContentIntent(HeroWidgetActivityStarterIntent intent) {
            contentIntent = intent;
        }

        public void setVisualStyle(VisualStyle style) {
            visualStyle = style;
        }

        public void setPrimaryIcon(Uri icon) {
            primaryIcon = icon;
        }

        public void setSecondaryIcon(Uri icon) {
            secondaryIcon = icon;
        }

        public void setTertiaryIcon(Uri icon) {
            tertiaryIcon = icon;
        }

        public void setQuaternaryIcon(Uri icon) {
            quaternaryIcon = icon;
        }
    }
}
