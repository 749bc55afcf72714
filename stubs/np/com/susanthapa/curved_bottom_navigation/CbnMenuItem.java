/*
 * A small stand-in for CbnMenuItem of the Curved Bottom Navigation library
 * (np.com.susanthapa.curved_bottom_navigation), which no registry here serves. It is NOT the
 * library: only the members this app uses.
 */
package np.com.susanthapa.curved_bottom_navigation;

/**
 * One entry of the bottom bar: its icon, the drawable shown while it is active, and the id of
 * the destination it stands for.
 */
public class CbnMenuItem {
    final int icon;
    final int avdIcon;
    private final int destinationId;

    /**
     * Unlike the library, icon and avdIcon have no public getters here.
     */
    public CbnMenuItem(int icon, int avdIcon, int destinationId) {
        this.icon = icon;
        this.avdIcon = avdIcon;
        this.destinationId = destinationId;
    }

    public int getDestinationId() {
        return destinationId;
    }
}
