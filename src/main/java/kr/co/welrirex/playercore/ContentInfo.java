package kr.co.welrirex.playercore;

/**
 * The description of the content that the player shows.
 */
public class ContentInfo {

    /**
     * 0 landscape, 1 portrait.
     */
    public int orientation;

    public ContentInfo(int orientation) {
        this.orientation = orientation;
    }
}
