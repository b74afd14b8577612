/*
 * Value type with no fields: every instance equals every other and all share one hash code, so
 * instances are interchangeable as keys or list entries.
 */
package app.sky;

public final class RemoveAdsItem {

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoveAdsItem)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -849189776;
    }

    @Override
    public final String toString() {
        return "SettingItem(title=Remove Ads, iconResId=2131165444)";
    }
}
