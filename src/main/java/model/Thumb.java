/*
 * Holds two int values for a sample image, original and thumbs; SampleAdapter loads thumbs as a
 * drawable resource id.
 */
package model;

public class Thumb {

    private int original;
    private int thumbs;

    public Thumb(int original,int thumbs) {
        this.original=original;
        this.thumbs=thumbs;
    }

    public int getOriginal() {
        return original;
    }

    public void setOriginal(int original) {
        this.original = original;
    }


    public int getThumbs() {
        return thumbs;
    }

    public void setThumbs(int thumbs) {
        this.thumbs = thumbs;
    }

}
