package net.talveren.devplaywebview;

/**
 * The game's receiver of the page's messages, handed in when the web view opens.
 */
public interface ISolveDexWebViewDelegate {
    /**
     * Called once for each Unity.call on the page, with its argument.
     */
    void callFromJS(String args);
}
