// Plain stand-in for ijkplayer (tv.danmaku.ijk.media.player), which can't be had: the hook that
// loads the player's native libraries. The stand-in player is plain Java and loads none.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
