/*
 * Banner dimensions that a callback can request by setting the event's size.
 */
package galnofen.android.bannerad;

public enum BannerSize {
    Size320x50,
    Size720x120
}
