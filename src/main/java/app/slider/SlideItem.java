/*
 * Holds one slider entry: an image resource and its caption.
 */
package app.slider;

public class SlideItem {
    public int imageRes;
    public String title;
    public SlideItem() {
    }

    public SlideItem(String desc, int img){
        this.title = desc;
        this.imageRes = img;
    }
}
