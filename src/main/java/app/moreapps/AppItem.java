/*
 * Holds one apps-list entry: icon resource, title and URL.
 */
package app.moreapps;

public class AppItem {
    public int iconRes;
    public String url;
    public String title;

    public AppItem(int iconRes, String title,String url) {
        this.iconRes = iconRes;
        this.title = title;
        this.url = url;
    }
}
